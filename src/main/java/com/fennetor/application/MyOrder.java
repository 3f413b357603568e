/*
 * Shows the signed-in user's order list under four status tabs, with an estimated-commission
 * header and a scrolling notice banner. onCreate fires three independent requests through the
 * inherited post and get helpers and keeps each returned Call. onResponseParsed compares the
 * incoming Call with those fields to decide which reply it is parsing. The order list pages
 * through the shared fields page, status and loadingMore: tab clicks and pull-to-refresh restart
 * at page 1, and reaching the end of the list asks for the next page.
 */
package com.fennetor.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.adpter.OrderListAdapter;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.bean.OrderList;
import com.fennetor.application.bean.Response;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.tool.RecycleViewDivider;
import com.pridevik.lib.Logger;
import com.superluo.textbannerlibrary.TextBannerView;
import com.support.adapter.DataListDecoration;
import com.support.adapter.OnDataScrollListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MyOrder extends HttpAppActivity{

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Built in initTabsAndList over orderList; its footer is shown while more pages may follow and
     * hidden once a page comes back empty or fails.
     */
    private OrderListAdapter<Object> orderAdapter;
    private RelativeLayout emptyView;
    private TextBannerView noticeBanner;
    private Gson gson;

    /**
     * Parallel arrays indexed by tab position 0..3 (all, paid, settled, expired); index i in each
     * array belongs to the same tab layout.
     */
    private TextView[] tabTitles = new TextView[4];
    private RelativeLayout[] tabLayouts = new RelativeLayout[4];
    private View[] tabLines = new View[4];
    private List<Object> orderList;
    private boolean hasData = true;
    private FloatingActionButton backOrderButton;
    private List<String> bannerList = new ArrayList<>();
    private TextView depositText;
    private TextView balanceText;
    private TextView lastMonthText;
    private TextView thisMonthText;
    /**
     * 1-based page number sent as nowPage; reset to 1 by tab changes and pull-to-refresh, and
     * incremented only by the scroll listener.
     */
    private int page = 1;
    /**
     * True after a non-empty page arrives, which permits one end-of-list fetch; the scroll
     * listener clears it before requesting, so one scroll cannot start duplicate loads.
     * Pull-to-refresh sets it to true so the following reply replaces the list instead of
     * appending to it.
     */
    private boolean loadingMore = false;
    private Call commissionCall;//收益接口
    private Call noticeCall;//公告栏接口
    private Call orderListCall;
    private List<String> noticeList = new ArrayList<>();
    /**
     * Values 1..4 follow the tab order and are translated into the server's Status value in
     * loadOrders.
     */
    private int status = 1;//1为全部订单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco has to be initialized before any of its drawee views are inflated, so this
        // precedes setting the layouts.
        Fresco.initialize(this);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.order_list_test);
        // initViews must come first: it creates gson and assigns recyclerView, which
        // initTabsAndList configures and every response handler uses.
        initViews();
        loadNotices();//加载公告栏滚动
        initTabsAndList();//上面四大标签
        // status and page still hold their defaults of 1, so the first request fetches page 1 of
        // the all-orders tab.
        loadOrders();
        queryCommission();//加载顶部的收益
    }
    private void initTabsAndList() {
        tabLayouts[0] = (RelativeLayout) findViewById(R.id.my_all_detail);
        tabLayouts[0].setOnClickListener(tabClickListener);

        tabLayouts[1] = (RelativeLayout) findViewById(R.id.my_account_paid);
        tabLayouts[1].setOnClickListener(tabClickListener);

        tabLayouts[2] = (RelativeLayout) findViewById(R.id.my_settled);
        tabLayouts[2].setOnClickListener(tabClickListener);

        tabLayouts[3] = (RelativeLayout) findViewById(R.id.my_lose_efficacy);
        tabLayouts[3].setOnClickListener(tabClickListener);
        orderList = new ArrayList<>();
        // The list and adapter must exist before the first order reply, because the handler
        // appends into orderList and notifies orderAdapter.
        orderAdapter = new OrderListAdapter<>(this, orderList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DataListDecoration(this, R.color.black1));
        recyclerView.setAdapter(orderAdapter);
        orderAdapter.showFooter();

        // Each tab layout contains the same child ids titleTv and lineView, so they are looked up
        // inside that layout rather than on the activity.
        for(int i=0;i<tabLayouts.length;++i) {
            RelativeLayout layout = tabLayouts[i];
            tabTitles[i] = (TextView) layout.findViewById(R.id.titleTv);
            tabLines[i] = layout.findViewById(R.id.lineView);
            if (i==0) {
                tabTitles[i].setText("全部");
            }
            if (i==1) {
                tabTitles[i].setText("已付款");
            }
            if (i==2) {
                tabTitles[i].setText("已结算");
            }
            if (i==3) {
                tabTitles[i].setText("已失效");
            }
        }
        // Only highlights the first tab; status already defaults to 1, which matches it, so no
        // reload is started here.
        selectTab(0);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Besides the four tabs, backIv and the floating back-order button are routed here;
            // the floating button opens GetBackOrder.
            switch (view.getId()) {
                case R.id.my_all_detail://全部
                    selectTab(0);
                    // selectTab only changes colours; status must be set before reloadOrders
                    // because loadOrders reads it to build the Status form value.
                    status = 1;
                    reloadOrders();
                    break;
                case R.id.my_account_paid://已付款
                    selectTab(1);
                    status = 2;
                    reloadOrders();
                    break;
                case R.id.my_settled://已结算
                    selectTab(2);
                    status = 3;
                    reloadOrders();
                    break;
                case R.id.my_lose_efficacy://已失效
                    selectTab(3);
                    status = 4;
                    reloadOrders();
                    break;
                case R.id.backIv:
                    finish();
                    break;
                case R.id.getBackOrderFloatButton:
                    startActivity(new Intent(MyOrder.this,GetBackOrder.class));
                    break;
            }
        }
    };

    /**
     * Colours the tab at index red0 with a red0 underline and resets every other tab to black6
     * text with a white underline; an index outside 0..3 leaves all tabs unselected.
     */
    private void selectTab(int index) {
        for(int tabIndex=0;tabIndex<tabTitles.length;++tabIndex){
            if(tabIndex==index) {
                tabTitles[tabIndex].setTextColor(getResources().getColor(R.color.red0));
                tabLines[tabIndex].setBackgroundColor(getResources().getColor(R.color.red0));
            } else {
                tabTitles[tabIndex].setTextColor(getResources().getColor(R.color.black6));
                tabLines[tabIndex].setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }
    //余额
    private void queryCommission() {
        // The reply fills the three amount labels in onResponseParsed; nothing changes when its
        // status is not 1.
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.1:8080/neighbour-goods/commission/queryUserExpectCommission");
        request.addForm("nUserId", LJApp.currentUser.userModel.nId);
        commissionCall = post(request);

    }

    private void loadOrders() {
        String statusValue = null;
        // Example: status 2 (paid tab) sends Status "3". A status outside 1..4 leaves statusValue
        // null.
        switch (status) {
            case 1: // 全部
                statusValue = "0";
                break;
            case 2: // 已付款
                statusValue = "3";
                break;
            case 3: // 已结算
                statusValue = "1";
                break;
            case 4: // 已失效
                statusValue = "13";
                break;
        }
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.1:8080/neighbour-goods/web/queryUserOrderList");
        request.addForm("nUserId", LJApp.currentUser.userModel.nId);
        // perPage is fixed at 10 while nowPage follows the page field.
        request.addForm("nowPage", page);
        request.addForm("perPage", "10");
        request.addForm("Status", statusValue);
        orderListCall = post(request);

    }

    @Override
    public void onResponseParsed(Call call, String result) {
        // Each branch matches the exact Call returned by post or get, so a reply to a request
        // replaced by a newer one of the same kind no longer equals the field and is skipped.
        super.onResponseParsed(call, result);
        //订单列表解析
        if(call==orderListCall) {
            Type type = new TypeToken<Response<OrderList>>(){}.getType();
            Response<OrderList> response = gson.fromJson(result, type);
            if(response.status==1) {
                // loadingMore is true here after pull-to-refresh or a previous non-empty page,
                // since the scroll listener clears it before requesting; in that case the list is
                // replaced rather than appended.
                if(loadingMore) {
                    orderList.clear();
                }
                // A non-empty page is appended and re-arms loadingMore so the next end-of-list
                // scroll fetches page + 1.
                if(response.data!=null&&response.data.taobaoOrderModels.size()>0) {
                    emptyView.setVisibility(View.GONE);
                    hasData = true;
                    orderList.addAll(response.data.taobaoOrderModels);
                    loadingMore = true;
                    orderAdapter.showFooter();

                }//获取没有数据
                else {
                    // An empty page hides the footer and stops paging; the empty view appears only
                    // on page 1, so rows from earlier pages stay visible.
                    loadingMore = false;
                    if(page==1) {
                        hasData = false;
                        emptyView.setVisibility(View.VISIBLE);//展示没有数据
                    }
                    orderAdapter.hideFooter();//刹掉footer
                }
            } // 请求失败走这边
            else {
                // A failed status also stops paging; the empty view and error layout are shown
                // only when the failing request was for page 1.
                hasData = false;
                loadingMore = false;
                orderAdapter.hideFooter();
                if(page==1) {
                    emptyView.setVisibility(View.VISIBLE);
                    setHttpLayout(R.layout.error_layout);
                }
            }
            // Runs after every outcome of the order branch so the list reflects clears, appends
            // and footer changes.
            orderAdapter.notifyDataSetChanged();
        }
        //总余额解析
        if(call==commissionCall) {
            // The commission reply reuses the OrderList data type and reads its money, LastMonth
            // and ThisMonth fields; for example a money value of 12.5 is shown as ¥12.5.
            Type type = new TypeToken<Response<OrderList>>() {}.getType();
            Response<OrderList> response = gson.fromJson(result, type);
            if(response.status==1) {
                Logger.info(response.data.LastMonth+"=========order余额============");
                balanceText.setText("¥"+response.data.money);
                lastMonthText.setText("¥"+response.data.LastMonth);
                thisMonthText.setText("¥"+response.data.ThisMonth);
            }
        }
        //公告栏
        if(call==noticeCall) {
            Type type=new TypeToken<Response<List<String>>>(){}.getType();
            Response<List<String>> response=gson.fromJson(result,type);
            Logger.info(""+response.data);

            // The banner receives the parsed list as is, without a status check.
            noticeBanner.setDatas(response.data);    //传递公告数据
        }
    }

    //重新刷新列表是清空数据，重新加载。
    private void reloadOrders() {
        // Scrolls back to the top only when more than five rows are loaded; clearing and notifying
        // before the request makes the previous tab's rows disappear at once.
        if(orderList.size()>5) {
            recyclerView.scrollToPosition(0);
        }
        page = 1;
        orderList.clear();
        orderAdapter.notifyDataSetChanged();
        loadOrders();
    }

    private void initViews() {
        // Must exist before any reply arrives, because every branch of onResponseParsed parses
        // with it.
        gson = new Gson();
        backOrderButton = (FloatingActionButton) findViewById(R.id.getBackOrderFloatButton);//底部退货申请
        // Shares tabClickListener, whose getBackOrderFloatButton case opens GetBackOrder.
        backOrderButton.setOnClickListener(tabClickListener);

        depositText = (TextView) findViewById(R.id.tv_myorder_deposit);//押金界面跳转
        balanceText = (TextView) findViewById(R.id.balanaceUser);//当前余额
        lastMonthText = (TextView) findViewById(R.id.lastMonth);//上月订单收益
        thisMonthText = (TextView) findViewById(R.id.thisMonth);//本月订单收益
        noticeBanner = (TextBannerView) findViewById(R.id.tv_banner);//余额下面公告滚动栏
        ImageView backButton = (ImageView) findViewById(R.id.backIv);//标题以上返回界面
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //标题文字
        TextView title = (TextView)findViewById(R.id.titleTv);
        title.setText("我的订单");

        emptyView = (RelativeLayout) findViewById(R.id.order_no_data);//没数据时显示界面

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.myswipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Restarts at page 1 and sets loadingMore so the reply clears the list before
                // adding to it; every status branch calls the same loadOrders, which reads status
                // itself.
                page = 1;
                loadingMore = true;
                switch (status) {
                    case 1://(全部)
                        loadOrders();
                        break;
                    case 2://已付款
                        loadOrders();
                        break;
                    case 3://已结算
                        loadOrders();
                        break;
                    case 4://已失效
                        loadOrders();
                        break;
                }
                // The spinner is hidden straight away, not when the reply arrives.
                refreshLayout.setRefreshing(false);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.myrecyclerView);
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));
        // The listener's onReachEnd drives paging.
        recyclerView.addOnScrollListener(scrollListener);//上拉加载

        depositText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyOrder.this,MyCreditsActivity.class));
            }
        });
    }

    private OnDataScrollListener scrollListener = new OnDataScrollListener() {

        @Override
        public void onReachEnd() {
            super.onReachEnd();
            // Fires only when the last reply had data; clearing the flag first blocks more
            // requests until the next page returns. Example: after page 1 arrives, reaching the
            // end sets page to 2 and requests it, and a second end event before that reply is
            // ignored.
            if(loadingMore) {
                loadingMore = false;
                page++;
                loadOrders();
            }
        }

    };

    // 公告栏滚动条
    private void loadNotices() {
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.1:8080/neighbour-goods/notice/getAll");
        // Uses get, unlike the other requests; the returned Call identifies the notice branch in
        // onResponseParsed.
        noticeCall=get(request);
    }
}
