/*
 * Shows one product's details and lets the user claim its coupon or open the item through the
 * Alibc trade SDK. Start-up reads the product from one of two intent extras and posts a details
 * request. onResponseParsed routes each reply by matching the returned Call against the stored
 * call fields. A details reply fills the banner images and binds the prices, then starts a
 * related-item search keyed on the last three characters of the title. The results appear in a
 * non-scrolling RecyclerView whose rows reopen this screen. Coupon and search requests send the
 * vekey held in LJApp.veKey, which a separate request fills.
 */
package com.fennetor.application;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.common.lib.DateUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.adpter.ProductsAdapter;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.bean.Products;
import com.fennetor.application.bean.Response;
import com.fennetor.application.bean.VeKey;
import com.fennetor.application.bean.taobao.Coupon;
import com.fennetor.application.bean.taobao.GoodsDetails;
import com.fennetor.application.bean.taobao.SuperSearch;
import com.fennetor.application.callback.MyAlibcTradeCallback;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.loader.GlideImageLoader;
import com.fennetor.application.tool.RecycleViewDivider;
import com.pridevik.lib.Logger;
import com.support.adapter.OnItemClickListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 描述：赚钱商品详情
 */
public class MoneyGoodsDetailsActivity extends HttpAppActivity
        implements OnBannerListener {

    /**
     * Set from the "goodsId" extra; when it is present, its item_id is used for the details, cart
     * and coupon requests.
     */
    private Products products;
    /**
     * Assigned only after a reply passes the non-empty checks in onResponseParsed, so
     * bindGoodsDetails can read the first n_tbk_item.
     */
    private GoodsDetails goodsDetails;
    private Coupon coupon;

    /**
     * Each field holds the latest request of its kind, and onResponseParsed compares by identity,
     * so a reply to a replaced call matches no branch.
     */
    private Call goodsDetailsCall, vekeyCall, superSearchCall, couponCall;

    private Gson gson;
    private RecyclerView recyclerView;
    private ProductsAdapter productsAdapter;

    private TextView goodsTitle, priceText, sellText, couponPriceText, ordersText, couponFaceValueText,
            couponIndateText, couponGetButton;

    private SimpleDraweeView buttonImage;
    private TextView buttonPrice, buttonPrice2, buttonCoupon, buttonReturn, buttonCar, buttonBuy;
    //顶部轮播
    private Banner banner;
    /**
     * Either replaced by the first item's small_images list or given that item's pict_url when no
     * small images exist.
     */
    private List<String> imageUrls;
    /**
     * Created in initViews before the adapter receives it, then changed in place by the search
     * reply.
     */
    private List<Object> searchResults;

    //搜索信息,加载更多
    private int pageNo = 1;
    private int pageSize = 9;
    /**
     * True after a non-empty page, so the next non-empty reply clears the list first and only the
     * latest page is shown.
     */
    private boolean pageLoaded = false;

    /**
     * Set from the "superSearch" extra, which is also the extra used when a related-item row opens
     * a new instance of this screen.
     */
    private SuperSearch.ResultListBean superSearchItem;
    //标题栏
    private TextView titleView;
    private ImageView backView;

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {
        super.onContentCreated(savedInstanceState);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.money_goods_details_layout);

        // When both extras are present, the details request uses products, while bindGoodsDetails
        // prefers superSearchItem for the price fields.
        products = (Products) getIntent().getSerializableExtra("goodsId");
        superSearchItem = (SuperSearch.ResultListBean) getIntent().getSerializableExtra("superSearch");
        //加载布局，初始化
        initViews();

        if (products != null) {
            requestGoodsDetails(products.item_id);
            Logger.debug("-----------------商品 products id" + products.item_id);
        } else if (superSearchItem != null) {
            requestGoodsDetails(superSearchItem.item_id + "");
            Logger.debug("-----------------商品 superSearch id" + superSearchItem.item_id);
        }
        // Placeholder until a coupon reply with non-null data replaces it.
        coupon = new Coupon();

        gson = new Gson();
        banner = (Banner) findViewById(R.id.banner);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        //线性布局管理
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                //禁止滑动
                return false;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        //配置适配器
        productsAdapter = new ProductsAdapter(this, searchResults);
        recyclerView.setAdapter(productsAdapter);
        //添加分隔线
        recyclerView.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.VERTICAL));

        productsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Logger.debug("---------商品--item 点击------" + position);
                // The cast assumes every entry came from SuperSearch.result_list, which is the
                // only source added to searchResults.
                SuperSearch.ResultListBean item = (SuperSearch.ResultListBean) searchResults.get(position);
                // Starts a new instance of this activity that takes the superSearch path, so each
                // click stacks another details screen.
                Intent intent = new Intent(MoneyGoodsDetailsActivity.this, MoneyGoodsDetailsActivity.class);
                intent.putExtra("superSearch", item);
                startActivity(intent);
            }
        });

    }

    /**
     * Binds the title bar and detail views and creates both lists; the back, coupon, cart and buy
     * views all share clickListener.
     */
    private void initViews() {
        //标题栏相关
        backView = (ImageView) findViewById(R.id.backIv);
        titleView = (TextView) findViewById(R.id.titleTv);
        titleView.setText("商品详情");
        backView.setOnClickListener(clickListener);

        searchResults = new ArrayList<>();
        imageUrls = new ArrayList<>();
        goodsTitle = (TextView) findViewById(R.id.tv_money_goods_title);
        priceText = (TextView) findViewById(R.id.tv_money_goods_details_price);
        sellText = (TextView) findViewById(R.id.tv_money_goods_details_sell);
        couponPriceText = (TextView) findViewById(R.id.tv_money_goods_details_coupon_price);
        ordersText = (TextView) findViewById(R.id.tv_money_goods_details_orders);
        couponFaceValueText = (TextView) findViewById(R.id.tv_money_goods_details_coupon_face_value);
        couponIndateText = (TextView) findViewById(R.id.tv_money_goods_details_coupon_indate);
        couponGetButton = (TextView) findViewById(R.id.tv_money_goods_details_coupon_get);

        couponGetButton.setOnClickListener(clickListener);

        buttonImage = (SimpleDraweeView) findViewById(R.id.sv_money_button_image);
        buttonPrice = (TextView) findViewById(R.id.tv_money_button_price);
        buttonPrice2 = (TextView) findViewById(R.id.tv_money_button_price2);
        buttonCoupon = (TextView) findViewById(R.id.tv_money_button_coupon);
        buttonReturn = (TextView) findViewById(R.id.tv_money_button_return);
        buttonCar = (TextView) findViewById(R.id.tv_money_button_car);
        buttonBuy = (TextView) findViewById(R.id.tv_money_button_buy);

        buttonCar.setOnClickListener(clickListener);
        buttonBuy.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backIv:
                    finish();
                    break;
                case R.id.tv_money_button_car:

                    // Falls back to superSearchItem when products is null, so one of the two
                    // extras must have been supplied.
                    AlibcBasePage alibcBasePage;
                    if (products != null) {
                        alibcBasePage = new AlibcDetailPage(products.item_id);
                    } else {
                        alibcBasePage = new AlibcDetailPage(superSearchItem.item_id + "");
                    }
                    openTaobaoPage(alibcBasePage);
                    break;
                // The coupon button and the buy button share a path: the page opens only when the
                // coupon reply arrives in onResponseParsed.
                case R.id.tv_money_goods_details_coupon_get:
                case R.id.tv_money_button_buy:
                    //请求优惠卷地址，打开网页
                    if (products != null) {
                        requestCoupon(products.item_id);
                    } else {
                        requestCoupon(superSearchItem.item_id + "");
                    }
                    break;
            }
        }
    };

    /**
     * 打开淘宝页面
     */
    private void openTaobaoPage(AlibcBasePage alibcBasePage) {
        // Builds the taoke parameters and extra parameters, then shows the page with
        // OpenType.Auto; the outcome is reported to MyAlibcTradeCallback.
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams();
        alibcTaokeParams.adzoneid = "YOUR_ADZONE_ID";
        alibcTaokeParams.pid = "YOUR_PID";
        alibcTaokeParams.extraParams = new HashMap<>();
        alibcTaokeParams.extraParams.put("taokeAppkey", "YOUR_TAOKE_APPKEY");

        Map<String, String> exParams = new HashMap<>();
        exParams.put("isv_code", "appisvcode");
        exParams.put("alibaba", "阿里巴巴");//自定义参数部分
        AlibcTrade.show(MoneyGoodsDetailsActivity.this, alibcBasePage, new AlibcShowParams(OpenType.Auto, false), alibcTaokeParams, exParams, new MyAlibcTradeCallback());
    }

    /**
     * The title, sales count and button image come from the first detail item; prices come from
     * superSearchItem when it is set, otherwise from products.
     */
    private void bindGoodsDetails() {
        if (goodsDetails != null) {
            GoodsDetails.TbkItemInfoGetResponseBean.ResultsBean.NTbkItemBean item =
                    goodsDetails.tbk_item_info_get_response.results.n_tbk_item.get(0);
            // The title gets a leading icon through the img tag built below and resolved by
            // createImageGetter.
            goodsTitle.setText(Html.fromHtml(buildImageHtml(item.title), createImageGetter(), null));
            sellText.setText(String.format("已抢%s件", item.volume));

            buttonImage.setImageURI(item.pict_url);

            if (superSearchItem != null) {
                //item为superSearchItem
                Logger.debug("-----------------商品 superSearch");
                priceText.setText(String.format("原价￥%s", superSearchItem.zk_final_price));
                // A null coupon amount is replaced with "0" so the later parseDouble calls treat
                // it as no discount; for example, a price of "59.9" then shows ￥59.90 after the
                // coupon.
                if (superSearchItem.coupon_amount == null) {
                    //无优惠券
                    couponPriceText.setText("无");
                    superSearchItem.coupon_amount = "0";
                    couponIndateText.setVisibility(View.GONE);
                } else {
                    //有优惠券
                    couponPriceText.setText(String.format("券￥%s", superSearchItem.coupon_amount));
                    couponIndateText.setText(String.format("使用期限：%s-%s",
                            superSearchItem.coupon_start_time, superSearchItem.coupon_end_time));
                }
                //佣金长度超过2位时除以100
                double commissionRate;
                // Rates longer than two characters are divided by 100: "450" becomes 4.5, while
                // "30" stays 30.
                String rate = superSearchItem.commission_rate;
                if (rate.length() > 2) {
                    commissionRate = Double.parseDouble(rate) / 100;
                } else {
                    commissionRate = Double.parseDouble(rate);
                }
                //商品券后价
                couponPriceText.setText(String.format("￥%.2f", Double.parseDouble(superSearchItem.zk_final_price) -
                        Double.parseDouble(superSearchItem.coupon_amount)));

                //返钱=（原价-优惠卷）x返利x0.55
                double money = commissionRate * (Double.parseDouble(superSearchItem.zk_final_price) -
                        Double.parseDouble(superSearchItem.coupon_amount))
                        * 55.0 / 10000.0;
                ordersText.setText(String.format("返￥%.2f", money));

                couponFaceValueText.setText(String.format("￥%s元优惠券", superSearchItem.coupon_amount));
                buttonPrice.setText(String.format("￥%.2f",
                        Double.parseDouble(superSearchItem.zk_final_price) - Double.parseDouble(superSearchItem.coupon_amount)));
                buttonPrice2.setText(String.format("￥%s", superSearchItem.zk_final_price));
                buttonCoupon.setText(String.format("%s元券", superSearchItem.coupon_amount));
                buttonReturn.setText(String.format("返￥%.2f", money));
            } else {
                //item为products
                Logger.debug("-----------------商品 goodsDetails");
                // Every numeric string in products must parse; an unparsable value throws
                // NumberFormatException here.
                priceText.setText(String.format("原价￥%s", products.zk_final_price));
                couponPriceText.setText(String.format("￥%.2f", Double.parseDouble(products.zk_final_price)
                        - Double.parseDouble(products.coupon_amount)));

                //返钱=（原价-优惠卷）x返利x0.55
                double money = (Double.parseDouble(products.zk_final_price) -
                        Double.parseDouble(products.coupon_amount))
                        * Double.parseDouble(products.commission_rate) * 55.0 / 10000.0;
                ordersText.setText(String.format("返￥%.2f", money));

                couponFaceValueText.setText(String.format("￥%s元优惠券", products.coupon_amount));

                // Coupon times are parsed as long timestamps and shown as yyyy.MM.dd, whereas the
                // superSearch branch shows its times as received.
                couponIndateText.setText(String.format("使用期限：%s-%s",
                        DateUtils.formatTimestamp(Long.parseLong(products.coupon_start_time), "yyyy.MM.dd"),
                        DateUtils.formatTimestamp(Long.parseLong(products.coupon_end_time), "yyyy.MM.dd")));
                buttonPrice.setText(String.format("￥%.2f",
                        Double.parseDouble(products.zk_final_price) - Double.parseDouble(products.coupon_amount)));
                buttonPrice2.setText(String.format("￥%s", products.zk_final_price));
                buttonCoupon.setText(String.format("%s元券", products.coupon_amount));
                buttonReturn.setText(String.format("返￥%.2f", money));
            }
            //请求可购列表
            String category = item.title.substring(item.title.length() - 3);
            requestSuperSearch(category, LJApp.SORT_DEFAULT);
        }
    }

    /**
     * Uses the drawable's resource id as the img source, and createImageGetter parses it back;
     * htmlEncode keeps any markup in the title as plain text.
     */
    private String buildImageHtml(String title) {
        return "<img src='" + R.drawable.share_icon + "'/>    " + TextUtils.htmlEncode(title);
    }

    private Html.ImageGetter createImageGetter() {
        return new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The source is always the integer id written by buildImageHtml.
                int id = Integer.parseInt(source);
                Drawable drawable = getResources().getDrawable(id);
                // Bounds must be set, or Html renders the drawable with zero size.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                return drawable;
            }
        };
    }

    /**
     * Runs once per detail item in each details reply, reapplying the height and the current
     * imageUrls before starting the banner.
     */
    private void initBanner() {
        //根据屏幕高度设置轮播图高度，占比1/2
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a 1920-pixel-high screen gives a 960-pixel banner.
        int pictureHeight = dm.heightPixels / 2;//获取屏幕高度的一半
        ViewGroup.LayoutParams layoutParams = banner.getLayoutParams();
        layoutParams.height = pictureHeight;
        banner.setLayoutParams(layoutParams);

        banner.setImageLoader(new GlideImageLoader());//设置图片加载器
        banner.setImages(imageUrls);//设置图片地址（imageUrls是装轮播图片地址的集合）
        banner.setOnBannerListener(this);
        Logger.debug("-----轮播图宽" + banner.getWidth());
        Logger.debug("-----屏幕高一半" + pictureHeight);
        banner.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onStop so the banner only auto-plays while the activity is visible.
        banner.startAutoPlay();
        Logger.debug("-----------开始轮播");
    }

    @Override
    protected void onStop() {
        super.onStop();
        banner.stopAutoPlay();
        Logger.debug("-----------结束轮播");
    }

    @Override
    public void OnBannerClick(int position) {
        Logger.debug("-----------点击" + position);
    }

    /**
     * 请求商品详情
     */
    private void requestGoodsDetails(String itemId) {
        // Posts the item id as the form field numIids; the reply is handled in the
        // goodsDetailsCall branch.
        AppHttpRequest appHttpRequest = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/taobao/getInfo");
        appHttpRequest.addForm("numIids", itemId);
        goodsDetailsCall = post(appHttpRequest);
    }

    /**
     * 向本地服务器请求VEKEY
     */
    private void requestVekey() {
        // The reply is stored in LJApp.veKey by the vekeyCall branch, where the coupon and search
        // requests read it.
        AppHttpRequest appHttpRequest = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/system/getVekey");
        vekeyCall = get(appHttpRequest);
    }

    /**
     * 请求优惠卷Url
     */
    private void requestCoupon(String itemId) {
        // Sends the vekey and the item id as query parameters; a reply with data opens its
        // coupon_short_url page.
        AppHttpRequest appHttpRequest = new AppHttpRequest("http://api.vephp.com/hcid");
        //vekey为空时向本地服务器请求
        if (LJApp.veKey.nSystemParameter == null) {
            requestVekey();
        }
        appHttpRequest.addQuery("vekey", LJApp.veKey.nSystemParameter);
        //参数item_id
        appHttpRequest.addQuery("para", itemId);
        couponCall = get(appHttpRequest);
    }


    /**
     * 请求可购列表
     */
    private void requestSuperSearch(String category, String httpDataKey) {
        // Sends the vekey, the category text, the page number and the page size (initially page 1,
        // size 9) along with the sort key.
        AppHttpRequest appHttpRequest = new AppHttpRequest("http://apis.vephp.com/super");
        if (LJApp.veKey.nSystemParameter == null) {
            //再次向本地服务器请求vekey
            requestVekey();
        }
        appHttpRequest.addQuery("vekey", LJApp.veKey.nSystemParameter);
        appHttpRequest.addQuery("para", category);
        appHttpRequest.addQuery("page", pageNo);//第几页
        appHttpRequest.addQuery("pagesize", pageSize);//页大小
        appHttpRequest.addQuery("sort", httpDataKey);
        superSearchCall = get(appHttpRequest);
    }

    @Override
    public void onResponseParsed(Call call, String response) {
        super.onResponseParsed(call, response);
        if (call == goodsDetailsCall) {
            Type type = new TypeToken<GoodsDetails>() {
            }.getType();
            GoodsDetails goodsDetails = gson.fromJson(response, type);
            // Every nested level is checked, so a partial or empty details reply shows the error
            // layout instead of binding.
            if (goodsDetails != null && goodsDetails.tbk_item_info_get_response != null
                    && goodsDetails.tbk_item_info_get_response.results != null
                    && goodsDetails.tbk_item_info_get_response.results.n_tbk_item != null
                    && goodsDetails.tbk_item_info_get_response.results.n_tbk_item.size() > 0) {
                this.goodsDetails = goodsDetails;
                // Each pass rebuilds the banner and rebinds the views, and bindGoodsDetails also
                // restarts the related-item search.
                for (int i = 0; i < this.goodsDetails.tbk_item_info_get_response.results.n_tbk_item.size(); i++) {
                    //解析图片
                    if (this.goodsDetails.tbk_item_info_get_response.results.n_tbk_item.get(0).small_images != null) {
                        imageUrls = this.goodsDetails.tbk_item_info_get_response.results.n_tbk_item.get(i).small_images.string;
                        for (int j = 0; j < imageUrls.size(); j++) {
                            Logger.debug("----------轮播图片" + imageUrls.get(j));
                        }
                    } else {
                        //如果没有，则手动添加pict_url
                        Logger.debug("----------轮播图片" + this.goodsDetails.tbk_item_info_get_response.results.n_tbk_item.get(i).pict_url);
                        imageUrls.add(this.goodsDetails.tbk_item_info_get_response.results.n_tbk_item.get(i).pict_url);
                    }
                    //初始化轮播
                    initBanner();
                    //绑定布局
                    bindGoodsDetails();
                }
            } else {
                //获取数据为空
                setHttpLayout(R.layout.error_layout);
            }
        } else if (call == superSearchCall) {
            Type type = new TypeToken<SuperSearch>() {
            }.getType();
            SuperSearch superSearch = gson.fromJson(response, type);
            // result_list is read without a null check, so the reply must contain that array.
            if (superSearch != null && superSearch.result_list.size() > 0) {
                if (pageLoaded) {
                    //已加载过,清空searchResults
                    searchResults.clear();
                }
                searchResults.addAll(superSearch.result_list);
                pageLoaded = true;
            } else {
                //没有数据
                pageLoaded = false;
                //隐藏footerview
                productsAdapter.hideFooter();
                setHttpLayout(R.layout.no_data_layout);
            }
            //刷新
            productsAdapter.notifyDataSetChanged();
        } else if (call == vekeyCall) {
            Type type = new TypeToken<Response<VeKey>>() {
            }.getType();
            Response veKey = gson.fromJson(response, type);
            // A status of 1 is taken as success; the raw Response type means data must be cast
            // back to VeKey.
            if (veKey.status == 1) {
                if (veKey.data != null) {
                    LJApp.veKey = (VeKey) veKey.data;
                    Logger.debug("-----------------vekey loaded");
                } else {
                    //数据为空，提示一下
                    setHttpLayout(R.layout.no_data_layout);
                }

            } else {
                setHttpLayout(R.layout.error_layout);
            }
        } else if (call == couponCall) {
            Type type = new TypeToken<Coupon>() {
            }.getType();
            Coupon coupon = gson.fromJson(response, type);
            // Only a reply with data replaces the stored coupon and opens its short URL as an
            // AlibcPage through openTaobaoPage.
            if (coupon != null && coupon.data != null) {
                this.coupon = coupon;
                Logger.debug("优惠卷地址 ：" + this.coupon.data.coupon_short_url);
                //打开优惠卷页面
                AlibcPage alibcBasePage = new AlibcPage(this.coupon.data.coupon_short_url);
                openTaobaoPage(alibcBasePage);
            } else {
                //获取数据为空，注意一下
                setHttpLayout(R.layout.no_data_layout);
            }
        }
    }
}
