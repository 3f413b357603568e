/*
 * Task center screen that loads the user's new tasks, daily tasks and three money totals with a
 * single request and shows them in two lists and three text views. Each list is owned by an
 * adapter for its whole lifetime; a successful reply clears and refills those same lists, then
 * notifies the adapters. Pull-to-refresh runs the same request again. The activity listens on the
 * EventBus and closes itself when an EmptyPlaceholder event is posted, unregistering in onDestroy.
 */
package com.fennetor.application;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.adpter.TaskAdapter;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.bean.Response;
import com.fennetor.application.bean.TaskCentenList;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.tool.EmptyPlaceholder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 任务中心
 */
public class TaskCenter extends HttpAppActivity {
    private RecyclerView newTaskRv, dailyTaskRv;
    private List<Object> progressTasks, todayTasks, taskList;
    private TaskAdapter<Object> newTaskAdapter, dailyTaskAdapter;
    private boolean refreshing = false;
    Gson gson;
    private int pageNo = 1;
    private SwipeRefreshLayout refreshLayout;
    private Call taskCall;
    private TextView historyMoneyTv, estimatedRevenueTv, withdrawMoneyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window styling only runs on API 21 and above, where the status bar can take the red
        // header colour and the navigation bar becomes transparent; on older versions the default
        // window is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.red1));
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.task_center);
        initViews();
        // Content and views must be set up before loading, because the reply writes into the
        // adapters and text views created in initViews.
        loadTasks();
    }

    @SuppressLint("HandlerLeak")
    private void initViews() {
        findViewById(R.id.headerView).setBackgroundColor(getResources().getColor(R.color.red1));
        TextView titleTv;
        titleTv = (TextView) findViewById(R.id.titleTv);
        titleTv.setText("任务中心");
        titleTv.setTextColor(getResources().getColor(R.color.white));
        findViewById(R.id.backIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        newTaskRv = (RecyclerView) findViewById(R.id.new_task_listview);
        dailyTaskRv = (RecyclerView) findViewById(R.id.daily_task_litview);
        gson = new Gson();
        progressTasks = new ArrayList<>();
        todayTasks = new ArrayList<>();
        taskList = new ArrayList<>();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.connectionswipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                refreshing = true;
                loadTasks();
                // The spinner is hidden straight away rather than when the reply arrives.
                refreshLayout.setRefreshing(false);
            }
        });
        // Registered here and unregistered in onDestroy, so dismiss can only fire while the
        // activity exists.
        EventBus.getDefault().register(this);
        // The adapters hold references to todayTasks and progressTasks, so those lists must be
        // changed in place and never replaced, or the adapters stop seeing new data.
        dailyTaskAdapter = new TaskAdapter(this, todayTasks);
        newTaskAdapter = new TaskAdapter(this, progressTasks);
        dailyTaskRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        newTaskRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        newTaskRv.setAdapter(newTaskAdapter);
        dailyTaskRv.setAdapter(dailyTaskAdapter);
        historyMoneyTv = (TextView) findViewById(R.id.task_history_money);
        estimatedRevenueTv = (TextView) findViewById(R.id.task_rstimatedRevenue);
        withdrawMoneyTv = (TextView) findViewById(R.id.task_withdraw_money);
    }

    private void loadTasks() {
        AppHttpRequest task = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/task/findAll");
        task.addParam("nUserId", LJApp.currentUser.userModel.nId);
        taskCall = this.post(task);
    }

    @Override
    public void onResponseParsed(Call call, String result) {
        super.onResponseParsed(call, result);
        if (call == taskCall) {
            Type type = new TypeToken<Response<TaskCentenList>>() {
            }.getType();
            // Anything other than status 1 leaves the lists and totals as they were.
            Response<TaskCentenList> response = gson.fromJson(result, type);
            if (response.status == 1) {
                // Clearing before adding stops a refresh from stacking new rows on top of old
                // ones.
                progressTasks.clear();
                progressTasks.addAll(response.data.sprogTask);
                todayTasks.clear();
                todayTasks.addAll(response.data.todayTask);
                newTaskAdapter.notifyDataSetChanged();
                dailyTaskAdapter.notifyDataSetChanged();
                // Formatting with %s turns the value into text whatever its type, and never passes
                // it to setText as a resource id.
                historyMoneyTv.setText(String.format("%s", response.data.userModel.nHistoryMoney));
                estimatedRevenueTv.setText(String.valueOf(response.data.userModel.rstimatedRevenue));
                withdrawMoneyTv.setText(String.format("%s", response.data.userModel.nCreditCount));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void dismiss(EmptyPlaceholder emptyPlaceholder) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
