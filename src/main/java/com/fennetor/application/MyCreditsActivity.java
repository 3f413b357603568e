/*
 * Shows the user's credit balance and three tabs of record history with paging. requestCredits
 * fetches the balance for the header and for the withdraw screen, while requestRecords fetches one
 * page of the current tab into dataList, which the CreditMoney adapter shares. onResponseParsed
 * tells the two responses apart by comparing the stored Call handles. hasMore both gates loading
 * the next page on scroll and, when it is true as a records response arrives, makes that response
 * replace the list rather than extend it.
 */
package com.fennetor.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.adpter.CreditMoney;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.bean.CreditRecord;
import com.fennetor.application.bean.Credits;
import com.fennetor.application.bean.Response;
import com.fennetor.application.bean.WithdrawMoney;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.tool.RecycleViewDivider;
import com.support.adapter.DataListDecoration;
import com.support.adapter.OnDataScrollListener;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Call;

public class MyCreditsActivity extends HttpAppActivity {
    private TextView withdrawButton;
    private TextView creditsNowNumber;
    private TextView moneyView;
    private TextView totalRevenueNumber;
    private TextView canCreditsNumber;
    private ImageView yellowIcon;
    private Gson gson;
    private SwipeRefreshLayout swipeRefreshLayout;
    private CreditMoney adapter;
    private RecyclerView recyclerView;
    private RelativeLayout noDataLayout;
    /**
     * Starts as an empty Credits so the withdraw button always passes an object; a successful
     * balance response replaces it.
     */
    private Credits credits;
    /**
     * Handles of the latest balance and records requests; a response is matched by identity
     * against them.
     */
    private Call creditsCall;
    private Call recordsCall;

    private TextView[] tabTitles = new TextView[3];
    private View[] tabLines = new View[3];
    private RelativeLayout[] tabLayouts = new RelativeLayout[3];

    private List<Object> dataList;

    private int page = 1;
    /**
     * Set true by refresh and by a full page, set false on scrolling to the end, on a short or
     * failed page, and on an empty first result.
     */
    private boolean hasMore = false;

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {
        super.onContentCreated(savedInstanceState);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.my_credits_activity);
        initViews();
        requestCredits();
        requestRecords();
        initTabs();
    }

    private void initViews() {
        ImageView imageView = (ImageView) findViewById(R.id.backIv);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.titleTv);
        title.setText("我的信用币");
        gson = new Gson();
        withdrawButton = (TextView) findViewById(R.id.btn_draw_money);
        withdrawButton.setOnClickListener(clickListener);
        noDataLayout = (RelativeLayout) findViewById(R.id.credits_no_data);
        creditsNowNumber = (TextView) findViewById(R.id.tv_credits_now_number);
        moneyView = (TextView) findViewById(R.id.moneyTv);
        totalRevenueNumber = (TextView) findViewById(R.id.tv_total_revenue_number);
        canCreditsNumber = (TextView) findViewById(R.id.tv_can_credits_number);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Setting hasMore here makes the incoming page 1 response clear dataList before
                // adding rows.
                page = 1;
                hasMore = true;
                // Each tab issues the same call; requestRecords itself picks the endpoint from
                // currentTab.
                switch (currentTab) {
                    case 1:
                        requestRecords();
                        break;
                    case 2:
                    case 3:
                        requestRecords();
                        break;
                }

                // The spinner is dismissed as soon as the request is posted.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));
        yellowIcon = (ImageView) findViewById(R.id.iv_yellow);
        yellowIcon.setVisibility(View.GONE);
        yellowIcon.setOnClickListener(clickListener);
        credits = new Credits();
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void initTabs() {
        tabLayouts[0] = (RelativeLayout) findViewById(R.id.rl_contribution_detail);
        tabLayouts[0].setOnClickListener(clickListener);
        tabLayouts[1] = (RelativeLayout) findViewById(R.id.rl_income_expenses_detail);
        tabLayouts[1].setOnClickListener(clickListener);
        tabLayouts[2] = (RelativeLayout) findViewById(R.id.rl_invite_detail);
        tabLayouts[2].setOnClickListener(clickListener);
        dataList = new ArrayList<>();
        // The adapter keeps the same dataList instance, so rows change through edits to dataList
        // followed by a notify call.
        adapter = new CreditMoney<>(this, dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DataListDecoration(this, R.color.black1));
        recyclerView.setAdapter(adapter);
        // The footer stays visible until a short page, an empty first result or a failure hides
        // it.
        adapter.showFooter();

        for (int i = 0; i < tabLayouts.length; i++) {
            RelativeLayout layout = tabLayouts[i];
            tabTitles[i] = (TextView) layout.findViewById(R.id.titleTv);
            tabLines[i] = layout.findViewById(R.id.lineView);
            if (i == 0) {
                tabTitles[i].setText("贡献明细");
            }
            if (i == 1) {
                tabTitles[i].setText("零钱明细");
            }
            if (i == 2) {
                tabTitles[i].setText("提现记录");
            }
        }
        highlightTab(0);
    }

    private void resetList() {
        // Jumps back to the top only when more than five rows are listed, before clearing them for
        // the new tab.
        if (dataList.size() > 5) {
            recyclerView.scrollToPosition(0);
        }
        page = 1;
        dataList.clear();
        adapter.notifyDataSetChanged();
        requestRecords();
    }

    /**
     * Takes 1 to 3, one more than the index passed to highlightTab.
     */
    private int currentTab = 1;

    /**
     * Colours the chosen tab's title and underline red and resets the others to the inactive
     * colours.
     */
    private void highlightTab(int index) {
        for (int i = 0; i < tabTitles.length; i++) {
            if (i == index) {
                tabTitles[i].setTextColor(getResources().getColor(R.color.red0));
                tabLines[i].setBackgroundColor(getResources().getColor(R.color.red0));
            } else {
                tabTitles[i].setTextColor(getResources().getColor(R.color.black6));
                tabLines[i].setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }

    private OnDataScrollListener scrollListener = new OnDataScrollListener() {
        @Override
        public void onReachEnd() {
            super.onReachEnd();
            // Clearing hasMore before the request keeps further end-of-list events from firing
            // until a response re-enables paging, and it makes that page append.
            if (hasMore) {
                hasMore = false;
                page += 1;
                requestRecords();
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backIv:
                    finish();
                    break;
                case R.id.btn_draw_money:
                    Intent intent = new Intent(MyCreditsActivity.this, DrawMoneyActivity.class);
                    // Sends the latest balance object to the withdraw screen under the "INFO" key.
                    intent.putExtra("INFO", credits);
                    startActivity(intent);
                    break;
                case R.id.rl_contribution_detail:
                    highlightTab(0);
                    currentTab = 1;
                    resetList();
                    break;
                case R.id.rl_income_expenses_detail:
                    highlightTab(1);
                    currentTab = 2;
                    resetList();
                    break;
                case R.id.rl_invite_detail:
                    highlightTab(2);
                    currentTab = 3;
                    resetList();
                    break;
            }
        }
    };

    private void requestCredits() {
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.10:8080/neighbour-goods/user/findCreditMoney");
        request.addForm("nUserId", LJApp.currentUser.userModel.nId);
        creditsCall = post(request);
    }

    // Tab 1 loads contribution records, the other tabs load withdrawal records
    private void requestRecords() {
        String url = "";
        if (currentTab == 1) {
            url = "http://203.0.113.10:8080/neighbour-goods/credit/findMyCredit";
        } else {
            url = "http://203.0.113.10:8080/neighbour-goods/apply/findByUser";
        }
        AppHttpRequest request = new AppHttpRequest(url);
        request.addForm("nUserId", LJApp.currentUser.userModel.nId);
        // Sends only the user id and page number; the page size is left to the server.
        request.addForm("nPage", page);
        recordsCall = post(request);
    }

    @Override
    public void onResponseParsed(Call call, String body) {
        super.onResponseParsed(call, body);
        if (call == creditsCall) {
            Type type = new TypeToken<Response<Credits>>() {

            }.getType();
            Response<Credits> r = gson.fromJson(body, type);
            if (r.status == 1) {
                // The raw value is divided by 1000 and rounded half-up to two places, e.g. 12346
                // gives 12.35 and 1500 gives 1.5 after doubleValue drops the trailing zero.
                BigDecimal bigDecimal = new BigDecimal(r.data.nCreditMoney / 1000.0);
                double value = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                // The header shows the raw credit value; only the approximate money figure uses
                // the converted amount.
                creditsNowNumber.setText(r.data.nCreditMoney + "");
                moneyView.setText("约" + value + "元");
                totalRevenueNumber.setText(r.data.withdrawableMoney + "");
                canCreditsNumber.setText(r.data.creditCount + "");

                credits = r.data;
            }
        } else if (call == recordsCall) {
            // True after a refresh, so that page replaces the list; a page requested by scrolling
            // arrives with hasMore false and is appended.
            if (hasMore) {
                dataList.clear();
            }
            Response r;
            // The parse type must follow currentTab, since tab 1 returns CreditRecord rows and the
            // other tabs return WithdrawMoney rows.
            if (currentTab == 1) {
                Type type = new TypeToken<Response<List<CreditRecord>>>() {

                }.getType();
                r = gson.fromJson(body, type);
            } else {
                Type type = new TypeToken<Response<List<WithdrawMoney>>>() {

                }.getType();
                r = gson.fromJson(body, type);
            }
            if (r.status == 1) {
                // Both list types are read through the raw Response, so data is cast to List to
                // check its size and add its rows.
                if (r.data != null && ((List) r.data).size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                    dataList.addAll((Collection) r.data);
                    hasMore = true;
                    // A page with fewer than 10 rows is taken as the last: paging stops and the
                    // footer is hidden.
                    if (((List) r.data).size() < 10) {
                        hasMore = false;
                        adapter.hideFooter();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // An empty page after earlier rows changes nothing; only an empty list shows
                    // the no-data view.
                    if (dataList.size() == 0) {
                        hasMore = false;
                        noDataLayout.setVisibility(View.VISIBLE);
                        adapter.hideFooter();
                    }
                }
            } else {
                // A non-success status stops paging, hides the footer and swaps in the error
                // layout, keeping any rows already listed.
                hasMore = false;
                adapter.hideFooter();
                setHttpLayout(R.layout.error_layout);
            }
        }
    }
}
