/*
 * Shows the user's first- and second-degree invitation network as a paged list under a header of
 * totals, switching between two tabs. requestData posts one page request for the current tab and
 * keeps its Call, and onResponseParsed acts only on the response whose Call and tab still match,
 * filling dataList (shared with the adapter) and the header. Swipe refresh, reaching the list end
 * and tab clicks all lead back to requestData, with page and reloading deciding when another page
 * may load. accountDiff and inviteCode are set only from a tab 1 response that has rows, and are
 * later read by tab 2 and by the invitation screen.
 */
package com.fennetor.application;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.adpter.ConnectionListAdapter;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.bean.ConnectionList;
import com.fennetor.application.bean.Response;
import com.fennetor.application.bean.SecondConnectionList;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.tool.RecycleViewDivider;
import com.support.adapter.OnDataScrollListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MyConnection extends HttpAppActivity {

    private ConstraintLayout connectionTop;

    private ImageView invitePic;
    private TextView firstConnectionNumber;
    private TextView firstConnectionMoney;
    private Gson gson;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ConnectionListAdapter adapter;
    private RecyclerView recyclerView;
    private RelativeLayout noDataLayout;
    /**
     * Latest request per tab; onResponseParsed compares by identity, so a response from an older
     * request or from the other tab is ignored.
     */
    private Call firstCall;
    private Call secondCall;

    private TextView[] tabTitles = new TextView[2];
    private RelativeLayout[] tabLayouts = new RelativeLayout[2];

    /**
     * Filled while parsing a tab 1 response and copied index by index into summaryViews by
     * messageHandler, so both arrays must keep the same length and order.
     */
    private TextView[] summaryViews = new TextView[3];
    private String[] summaryTexts = new String[3];

    /**
     * Set from tab 1 data as totalGrandsonAccount minus totalAccount and shown as the money figure
     * on tab 2; stays 0 until tab 1 returns rows.
     */
    private int accountDiff = 0;
    /**
     * Stays null until a tab 1 response with rows arrives; passed as the "number" extra when the
     * invite picture is tapped.
     */
    private String inviteCode = null;

    private List<Object> dataList;
    private List<Object> extraList;

    /**
     * page is 1-based and sent as nPage; reloading is true only while another page may be
     * requested, and onReachEnd consumes it so one scroll fires one request.
     */
    private int page = 1;
    private boolean reloading = false;

    private View[] tabLines = new View[2];

    // Message 100 copies the prepared summary texts into the header views
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                for (int i = 0; i < summaryTexts.length; i++) {
                    summaryViews[i].setText(summaryTexts[i]);
                }
            }
        }
    };
    /**
     * Takes 1 or 2, one more than the tab index passed to highlightTab.
     */
    private int currentTab = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.my_connection);
        initViews();
        requestData();
        initAdapter();
    }

    private void initViews() {
        TextView title = (TextView) findViewById(R.id.titleTv);
        title.setText("我的人脉");
        gson = new Gson();
        noDataLayout = (RelativeLayout) findViewById(R.id.connection_no_data);
        connectionTop = (ConstraintLayout) findViewById(R.id.connectionTop);

        summaryViews[0] = (TextView) connectionTop.findViewById(R.id.earnings);
        summaryViews[1] = (TextView) connectionTop.findViewById(R.id.connection_deposit);
        summaryViews[2] = (TextView) connectionTop.findViewById(R.id.connection_unit);
        invitePic = (ImageView) connectionTop.findViewById(R.id.invition_pic);
        invitePic.setOnClickListener(clickListener);
        firstConnectionNumber = (TextView) findViewById(R.id.firstConnectionNumber);
        firstConnectionMoney = (TextView) findViewById(R.id.firstConnectionMoney);
        ImageView imageView = (ImageView) findViewById(R.id.backIv);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.connectionswipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Restarting at page 1 makes the parser clear dataList before adding rows, so the
                // refresh replaces the list instead of appending.
                page = 1;
                reloading = true;

                requestData();

                // The spinner is hidden right after the request is posted, without waiting for the
                // response.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.myconnectionrecyclerView);
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void requestData() {
        switch (currentTab) {
            case 1:
                // Both tabs send the user id, the current page and a fixed page size of 10; only
                // the endpoint and the Call field that stores the handle differ.
                AppHttpRequest request1 = new AppHttpRequest("http://203.0.113.10:8080/neighbour-goods/invite/findMyApprentice");
                request1.addForm("nUserId", LJApp.currentUser.userModel.nId);
                request1.addForm("nPage", page);
                request1.addForm("pageSize", "10");
                firstCall = post(request1);
                break;
            case 2:
                AppHttpRequest request2 = new AppHttpRequest("http://203.0.113.10:8080/neighbour-goods/invite/findInviteTwo");
                request2.addForm("nUserId", LJApp.currentUser.userModel.nId);
                request2.addForm("nPage", page);
                request2.addForm("pageSize", "10");
                secondCall = post(request2);
                break;
        }
    }

    @Override
    public void onResponseParsed(Call call, String body) {
        super.onResponseParsed(call, body);
        // The tab check drops a tab 1 response that arrives after the user has switched to tab 2.
        if (call == firstCall && currentTab == 1) {
            Type type = new TypeToken<Response<ConnectionList>>() {

            }.getType();
            Response<ConnectionList> r = gson.fromJson(body, type);
            if (r.status == 1) {
                // Page 1 replaces the list; later pages append to it.
                if (page == 1) {
                    dataList.clear();
                }
                if (r.data != null && r.data.inviteDtos.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                    dataList.addAll(r.data.inviteDtos);
                    // A non-empty page re-enables loading the next page when the list end is
                    // reached.
                    reloading = true;
                    int yuan = 0;
                    // A zero total is shown as "0.0" and leaves yuan at 0; otherwise the total is
                    // shown as given and kept for the difference below.
                    if (r.data.totalGrandsonAccount == 0) {
                        summaryTexts[0] = "0.0";
                    } else {
                        summaryTexts[0] = String.valueOf(r.data.totalGrandsonAccount);
                        yuan = r.data.totalGrandsonAccount;
                    }
                    summaryTexts[1] = String.valueOf(r.data.money);
                    summaryTexts[2] = String.valueOf(r.data.apprenticeNum);

                    // Example: totalGrandsonAccount 150 and totalAccount 40 give accountDiff 110;
                    // a zero grandson total with totalAccount 40 gives -40.
                    accountDiff = yuan - r.data.totalAccount;
                    firstConnectionMoney.setText(String.valueOf(r.data.totalAccount));
                    firstConnectionNumber.setText(String.valueOf(r.data.totalNumber));

                    inviteCode = String.valueOf(r.data.nUserCode);

                    // The header totals are applied through the handler, which sets the three
                    // views from summaryTexts.
                    messageHandler.sendEmptyMessage(100);
                } else {
                    // An empty page stops paging; only an empty first page shows the no-data
                    // views, so a short last page keeps the rows already listed.
                    reloading = false;
                    if (page == 1) {

                        noDataLayout.setVisibility(View.VISIBLE);
                        setHttpLayout(R.layout.no_data_layout);
                    }
                    adapter.hideFooter();
                }
            } else {
                // A non-success status stops paging and swaps in the error layout, leaving
                // dataList as it was.
                reloading = false;
                adapter.hideFooter();
                setHttpLayout(R.layout.error_layout);
            }
            // Runs on every outcome for this tab, so the cleared or extended dataList is redrawn.
            adapter.notifyDataSetChanged();
        }
        // Tab 2 reuses tab 1's header fields: the count comes from this response, while the money
        // shows the accountDiff kept from tab 1.
        if (call == secondCall && currentTab == 2) {
            Type type = new TypeToken<Response<SecondConnectionList>>() {

            }.getType();
            Response<SecondConnectionList> r = gson.fromJson(body, type);
            if (r.status == 1) {
                if (page == 1) {
                    dataList.clear();
                }
                if (r.data != null && r.data.inviteDtos.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                    dataList.addAll(r.data.inviteDtos);
                    reloading = true;
                    firstConnectionMoney.setText(accountDiff + "");
                    firstConnectionNumber.setText(String.valueOf(r.data.totalNumber));
                } else {
                    reloading = false;
                    if (page == 1) {
                        // An empty first page on tab 2 resets both header figures to zero.
                        firstConnectionMoney.setText("0");
                        firstConnectionNumber.setText("0");

                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                    adapter.hideFooter();
                }
            } else {
                reloading = false;
                adapter.hideFooter();
                setHttpLayout(R.layout.error_layout);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void initAdapter() {
        tabLayouts[0] = (RelativeLayout) findViewById(R.id.once_connected);
        tabLayouts[0].setOnClickListener(clickListener);
        tabLayouts[1] = (RelativeLayout) findViewById(R.id.secend_connected);
        tabLayouts[1].setOnClickListener(clickListener);

        dataList = new ArrayList<>();
        extraList = new ArrayList<>();
        // The adapter holds the same dataList instance, so rows change only through clearing or
        // adding to dataList followed by a notify call.
        adapter = new ConnectionListAdapter<>(this, dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, -2));
        recyclerView.setAdapter(adapter);

        for (int i = 0; i < tabLayouts.length; i++) {
            RelativeLayout layout = tabLayouts[i];
            tabTitles[i] = (TextView) layout.findViewById(R.id.titleTv);
            tabLines[i] = layout.findViewById(R.id.lineView);
            if (i == 0) {
                tabTitles[i].setText("一度人脉");
            }
            if (i == 1) {
                tabTitles[i].setText("二度人脉");
            }

        }
        // Index 0 matches the starting currentTab of 1.
        highlightTab(0);
    }

    /**
     * Colours the title and underline of the chosen tab red and resets every other tab to the
     * inactive colours.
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
            // Without this check, repeated end-of-list events would request the same or skipped
            // pages before the previous response arrived.
            if (reloading) {
                reloading = false;
                page += 1;
                requestData();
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
                case R.id.once_connected:
                    highlightTab(0);
                    currentTab = 1;
                    refreshData();
                    break;
                case R.id.secend_connected:
                    highlightTab(1);
                    currentTab = 2;
                    refreshData();
                    break;
                case R.id.invition_pic:
                    Intent intent = new Intent(MyConnection.this, Invitation.class);
                    // Passes inviteCode, which may still be null if tab 1 has not yet returned
                    // rows.
                    intent.putExtra("number", inviteCode);
                    startActivity(intent);
            }
        }
    };

    /**
     * Clears the old tab's rows and redraws before requesting, so the previous tab's entries are
     * not shown while page 1 loads.
     */
    public void refreshData() {
        page = 1;
        dataList.clear();
        adapter.notifyDataSetChanged();
        requestData();
    }
}
