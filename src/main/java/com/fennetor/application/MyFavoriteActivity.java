/*
 * Shows the current user's saved goods in a paged, pull-to-refresh list. From each row the user
 * can dial the listed phone number, open the goods detail screen, or remove the entry.
 * loadFavorites posts a page request, and onResponseParsed tells results apart by comparing the
 * returned Call with loadCall or deleteCall, so only the latest request of each kind is handled.
 * The page counter and hasMore flag are shared by the scroll listener, the refresh listener and
 * the response handler. Removal goes through a confirmation dialog that reads selectedFavorite and
 * selectedPosition, which the item click handler sets first.
 */
package com.fennetor.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.lib.DensityUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.adpter.MyFavoriteAdapter;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.bean.Favorite;
import com.fennetor.application.bean.Response;
import com.fennetor.application.http.AppHttpRequest;
import com.pridevik.lib.Logger;
import com.support.adapter.OnDataScrollListener;
import com.support.adapter.OnItemClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 我的收藏
 */

public class MyFavoriteActivity extends HttpAppActivity {

    private RecyclerView recyclerView;
    private Gson gson;
    /**
     * Holds Favorite.UserCollectDtosBean items typed as Object; the adapter is built over this
     * same list instance, so changes made here appear after notifyDataSetChanged.
     */
    private List<Object> favoriteList; //列表数据集合
    private MyFavoriteAdapter adapter;

    private ImageView backImage;
    private TextView titleView;

    /**
     * Set by every item click and read later by the confirmation dialog's positive button.
     */
    private Favorite.UserCollectDtosBean selectedFavorite;

    /**
     * Updated only by the cancel-favorite button, so the dialog removes the row that opened it.
     */
    private int selectedPosition;

    private Call loadCall;
    private Call deleteCall;

    /**
     * 1-based page number sent as nowPage; reset to 1 on refresh and increased by one for each
     * end-of-list load.
     */
    private int page = 1;
    private SwipeRefreshLayout refreshLayout = null;
    /**
     * True means another page may exist, and it also acts as a replace flag: onRefresh sets it
     * true so the next successful load clears the list, while onReachEnd sets it false before
     * loading so that page is appended.
     */
    private boolean hasMore = false;

    private AlertDialog.Builder dialogBuilder = null;

    private OnDataScrollListener scrollListener = new OnDataScrollListener() {
        @Override
        public void onReachEnd() {
            super.onReachEnd();
            // Clearing hasMore before the request keeps repeated end-of-list events from asking
            // for the same next page again until a response sets it back.
            if (hasMore) {
                hasMore = false;
                page = page + 1;
                loadFavorites();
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
        setBodyLayout(R.layout.my_favorite_activity);

        initView();
        loadFavorites();

        // The adapter wraps the list created in initView, so initView must run before this line.
        adapter = new MyFavoriteAdapter(this, favoriteList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.showFooter();

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Logger.info("-----------------监听:" + position);

                // The clicked position indexes favoriteList directly, so it must match the
                // adapter's data order.
                selectedFavorite = (Favorite.UserCollectDtosBean) favoriteList.get(position);
                switch (v.getId()) {
                    case R.id.tv_my_favorite_chat:
                        Logger.info("--------------item-----AA------" + position);
                        DensityUtils.dialPhone(selectedFavorite.userTel,MyFavoriteActivity.this);
                        break;

                    case R.id.tv_my_favorite_no:
                        Logger.info("--------------item---收藏--------" + position);
                        selectedPosition = position;
                        showCancelDialog();
                        break;

                    case R.id.tv_my_favorite_title:
                        Logger.info("--------------item-----标题------" + position);
                        break;

                    // Tapping the row itself opens the goods detail screen with this item's
                    // goodsID and a userType extra of 0.
                    case R.id.rl_my_favorite:
                        Intent intent = new Intent(MyFavoriteActivity.this, GoodsDetailsActivity.class);
                        intent.putExtra("goodsId", selectedFavorite.goodsID);
                        intent.putExtra("userType", 0);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    //是否取消收藏商品
    private void showCancelDialog() {
        // The builder and its listeners are created once and reused; the positive button reads
        // selectedPosition and selectedFavorite from fields at click time, so a later dialog acts
        // on the newly selected item.
        if (dialogBuilder == null) {
            dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setTitle("提示").setMessage("您确定取消收藏该商品吗？");
            dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The row is removed and the view redrawn before the delete request is sent,
                    // so the list stops showing it straight away.
                    favoriteList.remove(selectedPosition);
                    adapter.notifyDataSetChanged();
                    deleteFavorite(selectedFavorite.collectID);
                    dialog.cancel();
                }
            });

            dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            // The dialog can only be closed with one of its two buttons.
            dialogBuilder.setCancelable(false);
            dialogBuilder.show();
        } else {
            dialogBuilder.show();
        }
    }

    private void initView() {
        gson = new Gson();
        favoriteList = new ArrayList<>();
        backImage = (ImageView) findViewById(R.id.backIv);
        titleView = (TextView) findViewById(R.id.titleTv);
        titleView.setText("我的收藏");
        backImage.setOnClickListener(clickListener);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                hasMore = true;
                loadFavorites();
                // The spinner is stopped as soon as the request is posted rather than when the
                // response arrives.
                refreshLayout.setRefreshing(false);
            }
        });
        recyclerView.addOnScrollListener(scrollListener);
    }

    //加载收藏列表
    private void loadFavorites() {
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/collect/queryCollectList");
        request.addParam("nUserId", LJApp.currentUser.userModel.nId);
        request.addParam("nowPage", page);
        loadCall = post(request);
    }

    @Override
    public void onResponseParsed(Call call, String parseResult) {
        super.onResponseParsed(call, parseResult);

        // Calls are matched by identity; a response whose Call is neither the latest load nor the
        // latest delete is ignored here.
        if (call == loadCall) {
            Type type = new TypeToken<Response<Favorite>>() {
            }.getType();
            Response<Favorite> response = gson.fromJson(parseResult, type);
            if (response.status == 1) {
                // hasMore is true here only after a refresh, so the old rows are replaced; after
                // an end-of-list load it is false and the new page is appended.
                if (hasMore) {
                    favoriteList.clear();
                }
                if (response.data != null && response.data.userCollectDtos.size() > 0) {
                    favoriteList.addAll(response.data.userCollectDtos);
                    hasMore = true;
                    // A page of fewer than 10 items is taken as the last: for example, 7 items set
                    // hasMore false and hide the footer, while 10 items keep hasMore true and show
                    // the footer so reaching the end requests page + 1.
                    if (response.data.userCollectDtos.size() < 10) {
                        hasMore = false;
                        adapter.hideFooter();
                    } else {
                        adapter.showFooter();
                    }
                } else {
                    hasMore = false;
                    // The no-data layout appears only when nothing has been loaded at all; an
                    // empty later page just ends paging.
                    if (favoriteList.isEmpty()) {
                        setHttpLayout(R.layout.no_data_layout);
                    }
                    adapter.hideFooter();
                }
                adapter.notifyDataSetChanged();
            } else {
                // Any status other than 1 stops paging and shows the error layout.
                hasMore = false;
                setHttpLayout(R.layout.error_layout);
            }
        } else if (call == deleteCall) {
            Type type = new TypeToken<Response>() {
            }.getType();
            Response response = gson.fromJson(parseResult, type);
            if (response.status == 1) {
                // The entry was already removed locally, so a successful delete that leaves the
                // list empty switches to the no-data layout.
                if (favoriteList == null || favoriteList.size() == 0) {
                    setHttpLayout(R.layout.no_data_layout);
                }
            } else {
                setHttpLayout(R.layout.error_layout);
            }
        }
    }

    /**
     * Receives the entry's collectID and sends it as nId; the result is matched through
     * deleteCall.
     */
    private void deleteFavorite(int findId) {
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/collect/deleteCollect");
        request.addParam("nId", findId);
        deleteCall = post(request);
    }

}
