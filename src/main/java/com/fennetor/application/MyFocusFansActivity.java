/*
 * Lists users from one of two follow endpoints, chosen by the TITLE intent extra, in a paged,
 * pull-to-refresh list, and lets the user follow or unfollow each one by tapping its icon. Paging
 * uses a page counter and a hasMore flag: the scroll listener advances the page, refresh resets
 * it, and onResponseParsed either replaces or appends rows. Follow and unfollow both store their
 * request in focusCall, so only a success from whichever was sent last triggers a redraw.
 */
package com.fennetor.application;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.adpter.FocusFansAdapter;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.bean.Focus;
import com.fennetor.application.bean.Response;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.tool.RecycleViewDivider;
import com.support.adapter.OnDataScrollListener;
import com.support.adapter.OnItemClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MyFocusFansActivity extends HttpAppActivity {
    private RecyclerView recyclerView;
    private Gson gson;
    /**
     * Holds Focus items typed as Object; it is created in onContentCreated right after the first
     * load is posted and is the same instance the adapter shows.
     */
    private List<Object> list;
    private FocusFansAdapter adapter;

    private ImageView backImage;
    private TextView titleView;

    /**
     * Chosen once in initView from the TITLE extra and reused by every page load.
     */
    private String requestUrl;

    private Call loadCall;
    private Call focusCall;

    private int page = 1;
    /**
     * True means another page may exist; refresh sets it true so the next successful load replaces
     * the rows, and onReachEnd sets it false so the loaded page is appended.
     */
    private boolean hasMore = false;

    private SwipeRefreshLayout refreshLayout;

    private OnDataScrollListener scrollListener = new OnDataScrollListener() {
        @Override
        public void onReachEnd() {
            super.onReachEnd();
            if (hasMore) {
                // Clearing the flag before loading blocks further end-of-list requests until a
                // response sets it again.
                hasMore = false;
                page = page + 1;
                loadFocusList();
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
            }
        }
    };

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {
        super.onContentCreated(savedInstanceState);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.my_focus_fans_activity);

        initView();
        loadFocusList();

        list = new ArrayList<>();
        adapter = new FocusFansAdapter(this, list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));

        adapter.showFooter();

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                switch (v.getId()) {
                    // Only the follow icon is handled; the item's isFocus flag is flipped locally
                    // before the request is sent, and a user who was followed gets an unfollow
                    // request while any other gets a follow request, both keyed by the item's nId.
                    case R.id.iv_my_focus_is_focus:
                        Focus focus = (Focus) list.get(position);
                        if (focus.isFocus) {
                            focus.isFocus = false;
                            cancelFocus(focus.nId);
                        } else {
                            focus.isFocus = true;
                            addFocus(focus.nId);
                        }
                        break;
                }
            }
        });
    }

    private void initView() {
        gson = new Gson();
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                hasMore = true;
                loadFocusList();
                // The spinner is stopped as soon as the request is posted rather than when the
                // response arrives.
                refreshLayout.setRefreshing(false);
            }
        });

        titleView = (TextView) findViewById(R.id.titleTv);
        String titleStr = getIntent().getStringExtra("TITLE");
        // The title is 'TA的' followed by the extra; only the exact value '关注' selects the beFocus
        // endpoint, and any other value, including a missing extra, selects the focus endpoint.
        titleView.setText("TA的" + titleStr);
        if ("关注".equals(titleStr)) {
            requestUrl = "http://192.168.2.139:8080/neighbour-goods/focus/beFocus";
        } else {
            requestUrl = "http://192.168.2.139:8080/neighbour-goods/focus/focus";
        }
        backImage = (ImageView) findViewById(R.id.backIv);
        backImage.setOnClickListener(clickListener);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.addOnScrollListener(scrollListener);
    }


    //加载关注列表数据
    private void loadFocusList() {
        AppHttpRequest request = new AppHttpRequest(requestUrl);
        request.addParam("nFocusUserId", LJApp.currentUser.userModel.nId);
        request.addParam("nPage", page);
        loadCall = post(request);
    }

    @Override
    public void onResponseParsed(Call call, String parseResult) {
        super.onResponseParsed(call, parseResult);

        if (call == loadCall) {
            Type type = new TypeToken<Response<List<Focus>>>() {
            }.getType();
            Response<List<Focus>> response = gson.fromJson(parseResult, type);
            if (response.status == 1) {
                // hasMore is true here only after a refresh, so the old rows are replaced; after
                // an end-of-list load the page is appended.
                if (hasMore) {
                    list.clear();
                }
                if (response.data != null && response.data.size() > 0) {
                    list.addAll(response.data);
                    hasMore = true;
                    // Fewer than 10 users marks the last page: 4 users set hasMore false and hide
                    // the footer, while 10 keep paging on with the footer shown.
                    if (response.data.size() < 10) {
                        hasMore = false;
                        adapter.hideFooter();
                    } else {
                        adapter.showFooter();
                    }
                } else {
                    hasMore = false;
                    adapter.hideFooter();
                    // The no-data layout is used only when the list is still empty; an empty later
                    // page only ends paging.
                    if (list.isEmpty()) {
                        setHttpLayout(R.layout.no_data_layout);
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                // Any status other than 1 stops paging and shows the error layout.
                hasMore = false;
                setHttpLayout(R.layout.error_layout);
            }
        } else if (call == focusCall) {
            Type type = new TypeToken<Response>() {
            }.getType();
            Response response = gson.fromJson(parseResult, type);
            if (response.status == 1) {
                // Only the status is read; on success the whole list is redrawn so the icon
                // reflects the isFocus value already flipped in the click handler.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends the current user as the follower and the given user as the one being unfollowed; the
     * result is matched through focusCall.
     */
    private void cancelFocus(int nBeFocusUserId) {
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/focus/deleteFocus");
        request.addParam("nFocusUserId", LJApp.currentUser.userModel.nId);
        request.addParam("nBeFocusUserId", nBeFocusUserId);
        focusCall = post(request);
    }


    /**
     * Uses the same two parameters as cancelFocus but posts to the add endpoint, replacing
     * focusCall so only this latest toggle is matched.
     */
    private void addFocus(int nBeFocusUserId) {
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/focus/addFocus");
        request.addParam("nFocusUserId", LJApp.currentUser.userModel.nId);
        request.addParam("nBeFocusUserId", nBeFocusUserId);
        focusCall = post(request);
    }
}
