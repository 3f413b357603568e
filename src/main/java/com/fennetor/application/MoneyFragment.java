/*
 * Runs a shopping screen with a search box, ten shortcut tiles that open web pages or Alibc order
 * and cart pages, a horizontal category strip, four sort tabs and a paged product list. onCreate
 * starts two requests, one for the categories and one for the key kept in LJApp.veKey. Every
 * answer comes back through onResponseParsed, which tells them apart by comparing the Call with
 * the stored fields. loadProducts sends a product request only once both a key and a selected
 * category exist, so whichever first response arrives last starts the first product load. Category
 * clicks, sort clicks and reaching the list end change page, canLoadMore or sortKey and call
 * loadProducts again.
 */
package com.fennetor.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.common.lib.DensityUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.adpter.ProductsAdapter;
import com.fennetor.application.adpter.RecyclerviewAdapter;
import com.fennetor.application.base.HttpAppFragment;
import com.fennetor.application.bean.IndexCate;
import com.fennetor.application.bean.Products;
import com.fennetor.application.bean.Response;
import com.fennetor.application.bean.VeKey;
import com.fennetor.application.callback.MyAlibcTradeCallback;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.tool.RecycleViewDivider;
import com.pridevik.lib.Logger;
import com.support.adapter.OnDataScrollListener;
import com.support.adapter.OnItemClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * The Call returned by the inherited get() is the same object later handed to onResponseParsed,
 * which is why each request's Call is kept in a field.
 */
public class MoneyFragment extends HttpAppFragment {
    /**
     * The IndexCate items shown by cateAdapter. Click positions index straight into this list, so
     * it is filled in place with addAll rather than replaced.
     */
    private List<Object> cates;
    /**
     * The Products shown by productsAdapter. A fresh load clears it first, and each later page is
     * appended to it.
     */
    private List<Object> productItems;
    private Gson gson;
    private RecyclerView cateView;
    private RecyclerView productsView;
    /**
     * Each field holds only the latest request of its kind. After one is reassigned, a response to
     * an earlier call of that kind matches no branch in onResponseParsed.
     */
    private Call cateCall, productsCall, vekeyCall;
    private RecyclerviewAdapter cateAdapter;
    private ProductsAdapter productsAdapter;
    private IndexCate selectedCate;
    private Products selectedProduct;
    /**
     * The page number sent in the page query. It is reset to 1 on a category or sort change and
     * incremented in onReachEnd.
     */
    private int page = 1;
    /**
     * Has two roles. Set true before a fresh load, it makes the next product response clear the
     * list first; true after a non-empty page, it lets onReachEnd fetch the next page.
     */
    private boolean canLoadMore = false;
    private String sortKey = LJApp.SORT_TK_RATE_DESC;
    private List<Integer> iconResIds;
    private List<Integer> tabViewIds;
    /**
     * itemView, logoView, sortUpView, sortDownView and itemTitleView are scratch holders that each
     * loop in bindTabItems, bindSortTabs and onSortClicked overwrites. They keep no lasting state.
     */
    private View itemView;
    private ImageView logoView, sortUpView, sortDownView;
    private TextView itemTitleView, rightTextView;
    private EditText searchBox;
    private AppBarLayout appBar;
    private LinearLayout goneLayout;
    private List<Integer> sortTabIds;
    private int orderTabIndex = 0;
    private AlibcShowParams showParams;
    private Map<String, String> tradeParams;

    /**
     * Serves the search box, the ten shortcut tiles and the four sort tabs, choosing the action by
     * view id. Tiles 1 to 5 open a web page directly, while tiles 6 to 10 need a Taobao login and
     * otherwise start the login flow instead.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlibcLogin alibcLogin = AlibcLogin.getInstance();
            switch (v.getId()) {
                case R.id.titleEt:
                    // 搜索框
                    Intent intentSearch = new Intent(getContext(), SearchActivity.class);
                    intentSearch.putExtra("skip", 0);
                    startActivity(intentSearch);
                    break;
                case R.id.money_include_1:
                    // 淘宝
                    openWebPage("https://temai.m.taobao.com/?pid=YOUR_TAOBAO_PID", "淘宝");
                    break;
                case R.id.money_include_2:
                    // 淘抢购
                    openWebPage("https://pages.tmall.com/wow/tqg/act/taoke?pid=YOUR_TAOBAO_PID","淘抢购");
                    break;
                case R.id.money_include_3:
                    // 天猫超市
                    openWebPage("https://pages.tmall.com/wow/rais/act/tmall-home?pid=YOUR_TAOBAO_PID", "天猫超市");
                    break;
                case R.id.money_include_4:
                    // 优惠券
                    openWebPage("https://jupage.taobao.com/wow/tqg/act/xianshi?pid=YOUR_TAOBAO_PID","优惠券");
                    break;
                case R.id.money_include_5:
                    // 抢优惠
                    openWebPage("https://mo.m.taobao.com/union/chaojidanpin20181201?pid=YOUR_TAOBAO_PID","抢优惠");
                    break;
                case R.id.money_include_6:
                    // 淘宝订单
                    if(alibcLogin.isLogin()) {
                        AlibcMyOrdersPage page = new AlibcMyOrdersPage(orderTabIndex, true);
                        AlibcTrade.show(getActivity(), page, showParams, null, tradeParams, new MyAlibcTradeCallback());
                    }else {
                    	// A successful login only shows a toast, so the tile has to be tapped
                    	// again to open its page.
                    	showTaobaoLogin();
                    }
                    break;
                case R.id.money_include_7:
                    // 购物车
                    if(alibcLogin.isLogin()) {
                        AlibcMyCartsPage page = new AlibcMyCartsPage();
                        AlibcTrade.show(getActivity(), page, showParams, null, tradeParams, new MyAlibcTradeCallback());
                    }else {
                    	showTaobaoLogin();
                    }
                    break;
                case R.id.money_include_8:
                    // 收藏夹
                    if (alibcLogin.isLogin()) {
                        openWebPage("https://h5.m.taobao.com/fav/index.htm?pid=YOUR_TAOBAO_PID", "收藏夹");
                    } else {
                    	showTaobaoLogin();
                    }
                    break;
                case R.id.money_include_9:
                    // 浏览足迹
                    if (alibcLogin.isLogin()) {
                        openWebPage("https://h5.m.taobao.com/footprint/homev2.html?pid=YOUR_TAOBAO_PID", "浏览足迹");
                    } else {
                    	showTaobaoLogin();
                    }
                    break;
                case R.id.money_include_10:
                    // 我的淘宝
                    if (alibcLogin.isLogin()) {
                        openWebPage("https://ai.m.taobao.com/myTaobao.html?pid=YOUR_TAOBAO_PID", "我的淘宝");
                    } else {
                    	showTaobaoLogin();
                    }
                    break;
                // All four sort tabs pass their own id to onSortClicked, which picks the direction
                // from earlier clicks.
                case R.id.include_sort1:
                    // 佣金
                    onSortClicked(R.id.include_sort1);
                    break;
                case R.id.include_sort2:
                    // 销量
                    onSortClicked(R.id.include_sort2);
                    break;
                case R.id.include_sort3:
                    // 优惠券
                    onSortClicked(R.id.include_sort3);
                    break;
                case R.id.include_sort4:
                    // 价格
                    onSortClicked(R.id.include_sort4);
                    break;
		    }
        }
    };

    @Override
    protected void onContentCreated(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onContentCreated(inflater, container, savedInstanceState);
        // The title and body layouts are set before initTitleBar, initTabs and the findRootChild
        // lookups, which all look for views inside them.
        setTitleLayout(R.layout.money_title_layout, false);
        setBodyLayout(R.layout.money_fragment);
        //初始化顶部标签布局
        initTitleBar();
        //初始化主题body内标签布局
        initTabs();
        //初始化tool
        showParams = new AlibcShowParams(OpenType.Auto, false);
        tradeParams = new HashMap<String, String>();
        tradeParams.put("isv_code", "appisvcode");
        tradeParams.put("alibaba", "阿里巴巴");
        //显示隐藏标签布局
        goneLayout = findRootChild(R.id.ll_money_gone);
        appBar = findRootChild(R.id.app_bar);
        cateView = findRootChild(R.id.rv_money_horizontal);
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getContext());
        cateView.setLayoutManager(horizontalLayoutManager);
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Receives the cates list created in onCreate, so the adapter shows the same list that
        // onResponseParsed fills.
        cateAdapter = new RecyclerviewAdapter<>(getContext(), cates, appBar, goneLayout);
        cateView.setAdapter(cateAdapter);
        cateView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.HORIZONTAL, 2, getResources().getColor(R.color.grayE1)));

        cateAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final int position) {
                Logger.info("-------商品类型----item 点击------" + position);
                selectedCate = (IndexCate) cates.get(position);
                // An isSwitch of 1 shows goneLayout, and any other value hides it. loadProducts
                // tests isSwitch == 0 instead, so a value of 2 hides the layout yet still sends
                // the 热销/subcate form.
                if (selectedCate.isSwitch == 1) {
                    goneLayout.setVisibility(View.VISIBLE);
                } else {
                    goneLayout.setVisibility(View.GONE);
                }
                // Page 1 with canLoadMore true makes the coming response replace the list instead
                // of appending to it.
                page = 1;
                canLoadMore = true;
                loadProducts();
            }
        });

        productsView = findRootChild(R.id.recyclerView);
        productsView.setLayoutManager(new LinearLayoutManager(getContext()));
        productsAdapter = new ProductsAdapter<>(getContext(), productItems);
        productsView.setAdapter(productsAdapter);
        productsView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL));
        // The footer stays shown until a response with no further data calls hideFooter.
        productsAdapter.showFooter();
        productsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(final View view, final int position) {
                Logger.info("---------商品--item 点击------" + position);
                // The whole Products object is passed under the key goodsId, not an id value.
                selectedProduct = (Products) productItems.get(position);
                Intent intent = new Intent(getContext(), MoneyGoodsDetailsActivity.class);
                intent.putExtra("goodsId", selectedProduct);
                startActivity(intent);
            }
        });

        // The scroll listener drives paging through onReachEnd.
        productsView.addOnScrollListener(scrollListener);
    }

    /**
     * @ascription 顶部标签布局
     */
    private void initTitleBar() {
        searchBox = findRootChild(R.id.titleEt);
        // Because the box cannot take focus, a tap raises no keyboard and instead reaches
        // clickListener, which opens SearchActivity.
        searchBox.setFocusable(false);
        searchBox.setOnClickListener(clickListener);

        rightTextView = findRootChild(R.id.tv_right);
        rightTextView.setVisibility(View.GONE);
    }

    /**
     * @ascription body内标签布局
     */
    private void initTabs() {
        // titles, iconResIds and tabViewIds are matched by index, so all three must keep the same
        // length and order. That order also matches the tile ids handled in clickListener.
        String[] titles = new String[]{"淘宝", "淘抢购", "天猫超市", "优惠券", "抢优惠", "淘宝订单", "购物车", "收藏夹", "浏览足迹", "我的淘宝"};
        iconResIds = new ArrayList<>();
        iconResIds.add(R.drawable.ic_money_taobao);
        iconResIds.add(R.drawable.ic_money_scare_buying);
        iconResIds.add(R.drawable.ic_money_tmall);
        iconResIds.add(R.drawable.ic_money_discount_coupon);
        iconResIds.add(R.drawable.ic_money_discounts);
        iconResIds.add(R.drawable.ic_taobao_order_form);
        iconResIds.add(R.drawable.ic_shopping_cart);
        iconResIds.add(R.drawable.ic_money_favorite);
        iconResIds.add(R.drawable.ic_browse_footprint);
        iconResIds.add(R.drawable.ic_my_taobao);

        tabViewIds = new ArrayList<>();
        tabViewIds.add(R.id.money_include_1);
        tabViewIds.add(R.id.money_include_2);
        tabViewIds.add(R.id.money_include_3);
        tabViewIds.add(R.id.money_include_4);
        tabViewIds.add(R.id.money_include_5);
        tabViewIds.add(R.id.money_include_6);
        tabViewIds.add(R.id.money_include_7);
        tabViewIds.add(R.id.money_include_8);
        tabViewIds.add(R.id.money_include_9);
        tabViewIds.add(R.id.money_include_10);

        bindTabItems(tabViewIds, titles, iconResIds, R.id.iv_money_top_logo, R.id.tv_money_top_title);
        //销量排序
        String[] sortTitles = new String[]{"佣金", "销量", "优惠券", "价格"};
        sortTabIds = new ArrayList<>();
        sortTabIds.add(R.id.include_sort1);
        sortTabIds.add(R.id.include_sort2);
        sortTabIds.add(R.id.include_sort3);
        sortTabIds.add(R.id.include_sort4);
        // Only the titles and click handling are set here. The arrows keep their layout images
        // until the first sort click.
        bindSortTabs(sortTabIds, sortTitles, R.id.tv_money_title, R.id.iv_money_up, R.id.iv_money_down);
    }

    /**
     * For each index i, finds the include with includeIds[i], sets its icon from icons[i] and its
     * title from titles[i], and attaches clickListener. The loop runs over includeIds, so a
     * shorter titles array or icons list throws an index error.
     */
    private void bindTabItems(final List<Integer> includeIds, String[] titles, List<Integer> icons, final int iconId, final int titleId) {
        for (int i = 0; i < includeIds.size(); i++) {
            itemView = findRootChild(includeIds.get(i));
            logoView = itemView.findViewById(iconId);
            itemTitleView = itemView.findViewById(titleId);
            logoView.setImageResource(icons.get(i));
            itemTitleView.setText(titles[i]);
            itemView.setOnClickListener(clickListener);
        }
    }

    /**
     * Follows the same pattern as bindTabItems but sets only the title. The arrow lookups land in
     * the shared fields and are overwritten on each pass.
     */
    private void bindSortTabs(final List<Integer> includeIds, String[] titles, final int titleId, final int upImageId, final int downImageId) {
        for (int i = 0; i < includeIds.size(); i++) {
            itemView = findRootChild(includeIds.get(i));
            itemTitleView = itemView.findViewById(titleId);
            sortUpView = itemView.findViewById(upImageId);
            sortDownView = itemView.findViewById(downImageId);
            itemTitleView.setText(titles[i]);
            itemView.setOnClickListener(clickListener);
        }
    }

    /**
     * Hands the page to WebpageActivity through the TITLE and URL extras.
     */
    public void openWebPage(String url, String title) {
        Intent intent = new Intent(getContext(), WebpageActivity.class);
        intent.putExtra("TITLE", title);
        intent.putExtra("URL", url);
        startActivity(intent);
    }

	/**
	 * Starts at 0, so the first click on any tab counts as a change of tab.
	 */
	int currentSortId;  //当前被点击的排序Id
    boolean sortAscending = true; //下次点击是否选中向上箭头，选中后置为false
    private void onSortClicked(int id) {
        // Page 1 with canLoadMore true makes the coming response replace the list.
        page = 1;
        canLoadMore = true;
        // Resets all four tabs to gray arrows and a black title before the clicked one is
        // highlighted, so at most one tab is highlighted at a time.
        for (int i = 0; i < sortTabIds.size(); i++) {
            sortUpView = findRootChild(sortTabIds.get(i)).findViewById(R.id.iv_money_up);
            sortDownView = findRootChild(sortTabIds.get(i)).findViewById(R.id.iv_money_down);
            itemTitleView = findRootChild(sortTabIds.get(i)).findViewById(R.id.tv_money_title);
            sortUpView.setImageResource(R.drawable.ic_triangle_gary_up);
            sortDownView.setImageResource(R.drawable.ic_triangle_gary_down);
            itemTitleView.setTextColor(getResources().getColor(R.color.blackF23));
        }

        sortUpView = findRootChild(id).findViewById(R.id.iv_money_up);
        sortDownView = findRootChild(id).findViewById(R.id.iv_money_down);
        itemTitleView = findRootChild(id).findViewById(R.id.tv_money_title);
        itemTitleView.setTextColor(getResources().getColor(R.color.red0));
        // Switching to a different tab always restarts it at the up-arrow state.
        if (currentSortId != id) {
            sortAscending = true;
            currentSortId = id;
        }

        // For the price tab, a first click shows a red up arrow, sets SORT_PRICE_DESC and flips
        // the flag to false. A second click shows a red down arrow and sets SORT_PRICE_ASC, and a
        // third returns to SORT_PRICE_DESC.
        if (sortAscending) {
            sortAscending = false;
            sortUpView.setImageResource(R.drawable.ic_triangle_red_up);
            sortDownView.setImageResource(R.drawable.ic_triangle_gary_down);
            switch (id) {
                case R.id.include_sort1:
                    //佣金排序
                    sortKey = LJApp.SORT_TK_RATE_DESC;
                    loadProducts();
                    break;
                case R.id.include_sort2:
                    // 销量
                    sortKey = LJApp.SORT_TOTAL_SALES_DESC;
                    loadProducts();
                    break;
                case R.id.include_sort3:
                    // 优惠券
                    sortKey = LJApp.SORT_COUPON_DESC;
                    loadProducts();
                    break;
                case R.id.include_sort4:
                    //价格
                    sortKey = LJApp.SORT_PRICE_DESC;
                    loadProducts();
                    break;
            }
        } else {
            sortAscending = true;
            sortUpView.setImageResource(R.drawable.ic_triangle_gary_up);
            sortDownView.setImageResource(R.drawable.ic_triangle_red_down);
            switch (id) {
                case R.id.include_sort1:
                    //佣金
                    sortKey = LJApp.SORT_DEFAULT;
                    loadProducts();
                    break;
                case R.id.include_sort2:
                    // 销量
                    sortKey = LJApp.SORT_TOTAL_SALES_ASC;
                    loadProducts();
                    break;
                case R.id.include_sort3:
                    // 优惠券
                    sortKey = LJApp.SORT_COUPON_ASC;
                    loadProducts();
                    break;
                case R.id.include_sort4:
                    //价格
                    sortKey = LJApp.SORT_PRICE_ASC;
                    loadProducts();
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists must exist before onContentCreated hands them to the adapters. Both requests
        // start here without waiting for any view.
        gson = new Gson();
        cates = new ArrayList<Object>();
        productItems = new ArrayList<Object>();
        loadVeKey();
        loadCates();
    }

    /**
     * The reply is handled in the cateCall branch of onResponseParsed.
     */
    private void loadCates() {
        cateCall = get(new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/taobao/indexCate"));
    }

    private void loadVeKey() {
        vekeyCall = get(new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/system/getVekey"));
    }

    /**
     * Builds a product query from the key, the selected category, page, a page size of 10 and
     * sortKey. Without a key it requests one, and the vekey branch calls back here; without a
     * category it stops, and the category branch calls back here.
     */
    private void loadProducts() {
        AppHttpRequest request = new AppHttpRequest("http://api.vephp.com/products");
        // In this case the request built above is dropped and no product request is sent.
        if (LJApp.veKey == null) {
            Logger.info("----------if-------vekey ");
            loadVeKey();
        } else {
            Logger.info("----------else-------vekey ");
            // 分类尚未返回时不请求，分类返回后会再次加载
            if (selectedCate == null) {
                return;
            }
            // The key's nSystemParameter is sent as the vekey query.
            request.addQuery("vekey", LJApp.veKey.nSystemParameter);
            // An isSwitch of 0 sends the category name as topcate. Any other value sends topcate
            // 热销 with the name as subcate.
            if (selectedCate.isSwitch == 0) {
                request.addQuery("topcate", selectedCate.keyName);
            } else {
                request.addQuery("topcate", "热销");
                request.addQuery("subcate", selectedCate.keyName);
            }
            request.addQuery("page", page);
            request.addQuery("pagesize", 10);
            request.addQuery("sort", sortKey);
            productsCall = get(request);
        }
    }

    @Override
    public void onResponseParsed(Call call, String json) {
        super.onResponseParsed(call, json);
        // Routing relies on object identity with the most recent Call of each kind.
        if (call == cateCall) {
            Type type = new TypeToken<Response<List<IndexCate>>>() {
            }.getType();
            Response<List<IndexCate>> response = gson.fromJson(json, type);
            // Only a status of 1 is handled as success; any other status shows the error layout.
            if (response.status == 1) {
                if (response.data != null && response.data.size() > 0) {
                    cates.addAll(response.data);
                    // The first category is selected automatically and its products loaded. Unlike
                    // a click, this does not set goneLayout's visibility.
                    selectedCate = (IndexCate) cates.get(0);
                    loadProducts();
                } else {
                    setHttpLayout(R.layout.no_data_layout);
                }
                // Refreshes the strip after addAll, since the adapter was given this same list.
                cateAdapter.notifyDataSetChanged();
            } else {
                setHttpLayout(R.layout.error_layout);
            }

        } else if (call == vekeyCall) {
            Type type = new TypeToken<Response<VeKey>>() {
            }.getType();
            Response<VeKey> response = gson.fromJson(json, type);
            if (response.status == 1) {
                if (response.data != null) {
                    // Stores the key in the static LJApp.veKey, then retries the product load,
                    // which still waits for a category.
                    LJApp.veKey = response.data;
                    loadProducts();
                    Logger.info("-----------------vekey");
                } else {
                    setHttpLayout(R.layout.no_data_layout);
                }

            } else {
                setHttpLayout(R.layout.error_layout);
            }

        } else if (call == productsCall) {
            // The body is first parsed as a raw Response only to read count and msg. A count above
            // 0 then triggers a second parse with the concrete Products list type.
            Type type = new TypeToken<Response>() {
            }.getType();
            Response response = gson.fromJson(json, type);
            if (response != null && response.count > 0) {
                Type listType = new TypeToken<Response<List<Products>>>() {
                }.getType();
                Response<List<Products>> listResponse = gson.fromJson(json, listType);

                // After a category tap, page 1 with the flag true clears the list, adds 10 items
                // and leaves the flag true. At the list end the flag turns false and page becomes
                // 2, so that response appends, giving 20 items.
                if (canLoadMore) {
                    productItems.clear();
                }
                if (listResponse.data != null && listResponse.data.size() > 0) {
                    canLoadMore = true;
                    productItems.addAll(listResponse.data);
                } else {
                    // A count above 0 with empty data ends paging and shows the no-data layout.
                    canLoadMore = false;
                    productsAdapter.hideFooter();
                    setHttpLayout(R.layout.no_data_layout);
                }
                productsAdapter.notifyDataSetChanged();
            } else {
                // A count of 0 or no parsed body also stops paging. The list is emptied only on
                // page 1, so a failed later page keeps the items already shown.
                canLoadMore = false;
                productsAdapter.hideFooter();
                if (page == 1) {
                    productItems.clear();
                    productsAdapter.notifyDataSetChanged();
                }
                if (response != null) {
                    // The server's msg is shown only when a body was parsed.
                    DensityUtils.showToast(getContext(), response.msg);
                }
            }
        }
    }


    /**
     * Fires when scrolling reaches the list end, but only acts while canLoadMore allows it.
     */
    private OnDataScrollListener scrollListener = new OnDataScrollListener() {
        @Override
        public void onReachEnd() {
            super.onReachEnd();
            if (canLoadMore) {
                // Cleared before the request, so repeated end events during the request fetch
                // nothing more and the response appends rather than clears.
                canLoadMore = false;
                page++;
                loadProducts();
            }
        }
    };

    /**
     * 使用手机淘宝授权获取收藏等
     */
    private void showTaobaoLogin() {
        AlibcLogin alibcLogin = AlibcLogin.getInstance();
        // The login result is only reported as a toast; nothing is retried or opened afterwards.
        alibcLogin.showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int i) {
                DensityUtils.showToast(getContext(), "淘宝授权成功");
            }

            @Override
            public void onFailure(int i, String s) {
                DensityUtils.showToast(getContext(), "淘宝授权失败");
            }
        });
    }

}
