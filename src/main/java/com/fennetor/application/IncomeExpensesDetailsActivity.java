/*
 * Shows the current user's commission records in a list with dividers and pull-to-refresh. Each
 * request posts the user id and page number. A successful reply replaces the list with one
 * IncomeExpenses object that the adapter receives whole, and an empty or failed reply switches the
 * body to a placeholder layout.
 */
package com.fennetor.application;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.adpter.IncomeExpensesAdapter;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.bean.IncomeExpenses;
import com.fennetor.application.bean.Response;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.tool.RecycleViewDivider;
import com.pridevik.lib.Logger;
import com.support.adapter.OnItemClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class IncomeExpensesDetailsActivity extends HttpAppActivity {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout = null;
    private IncomeExpensesAdapter adapter;
    /**
     * Sent as nowPage; pull-to-refresh resets it to 1.
     */
    private int page = 1;
    private List<Object> dataList;
    private Gson gson;
    private Call commissionCall;

    //判断是否有数据
    private boolean hasMore = false;


    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {
        super.onContentCreated(savedInstanceState);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.income_expenses_detail_layout);
        // initTitleAndViews creates dataList and finds recyclerView and refreshLayout, so it must
        // come before the adapter is built and those views are used.
        initTitleAndViews();
        requestCommissions();
        adapter = new IncomeExpensesAdapter(this, dataList);
        //设置RecyclerView管理器
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //设置Adapter
        recyclerView.setAdapter(adapter);
        // Adds a divider of size 1 in the grayE1 colour between vertical rows.
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, 1, getResources().getColor(R.color.grayE1)));

        adapter.setListener(new OnItemClickListener() {
            // 内部监听RecycleView
            @Override
            public void onItemClick(View view, int position) {
                // Only taps on the time row are handled, and they only log the position.
                switch (view.getId()) {
                    case R.id.rl_income_expenses_time:
                        Logger.info("----时间item---" + position);

                        break;
                }
            }
        });


        refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        page = 1;
                        requestCommissions();
                        // The spinner stops right away rather than when the reply arrives.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * 初始化数据
     */
    private void initTitleAndViews() {
        gson = new Gson();
        dataList = new ArrayList<>();
        ((TextView) findViewById(R.id.titleTv)).setText("提现明细");
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    }

    /**
     * 佣金明细
     */
    private void requestCommissions() {
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/commission/queryCommissionList");
        // A logged-in user is required; currentUser must not be null here.
        request.addParam("nUserId", LJApp.currentUser.userModel.nId);
        request.addParam("nowPage", page);
        commissionCall = post(request);
    }

    @Override
    public void onResponseParsed(Call call, String result) {
        super.onResponseParsed(call, result);
        if (call == commissionCall) {
            Type type = new TypeToken<Response<IncomeExpenses>>() {
            }.getType();
            Response<IncomeExpenses> response = gson.fromJson(result, type);
            // With status 1 the list is cleared first, so each reply replaces rather than appends.
            // Null data or an empty commissions list shows the no-data layout; otherwise the whole
            // data object becomes the single list element. Any other status shows the error layout
            // and leaves the list as it was.
            if (response.status == 1) {
                dataList.clear();
                if (response.data == null || response.data.commissions.size() <= 0) {
                    setHttpLayout(R.layout.no_data_layout);
                } else {
                    dataList.add(response.data);
                }
                adapter.notifyDataSetChanged();
            } else {
                setHttpLayout(R.layout.error_layout);
            }
        }

    }
}
