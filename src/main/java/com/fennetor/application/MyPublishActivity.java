/*
 * Lists the goods the signed-in user has published, split into three tabs that map to server
 * status filters 5, 0 and 3, with paging, pull-to-refresh and deletion. loadPublishes posts the
 * query with the shared page and filter, and onResponseParsed tells list and delete replies apart
 * by comparing the Call against listCall and deleteCall. Deletion is optimistic: the confirm
 * dialog removes the row and sends the request, and a failed reply puts the same item back at the
 * same index. Tab clicks reset page to 1 and clear the list before loading.
 */
package com.fennetor.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.fennetor.application.adpter.CommodityTitle;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.bean.Publish;
import com.fennetor.application.bean.Response;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.tool.RecycleViewDivider;
import com.support.adapter.OnDataScrollListener;
import com.support.adapter.OnItemClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MyPublishActivity extends HttpAppActivity {
    /**
     * Built on first use and reused; its button listeners read deletePosition and selectedPublish
     * when clicked, so a reused dialog still acts on the latest chosen item.
     */
    private AlertDialog.Builder deleteDialog=null;

    private TextView titleText;
    private ImageView backButton;
    private View[] tabLayouts = new View[3];
    private TextView[] tabTexts =new TextView[3];
    private View[] tabLines = new View[3];
    private Call listCall,deleteCall;
    private Gson gson;


    /**
     * Index and item captured on a delete-icon click; both are needed to reinsert the item if the
     * server rejects the delete.
     */
    private int deletePosition;
    public Publish selectedPublish;
    private int selectedTab = -1;
    private RecyclerView recyclerView;
    private CommodityTitle adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True after a full page, letting one end-of-list scroll request the next page;
     * pull-to-refresh also sets it so the reply replaces the list.
     */
    private boolean loadingMore = false;
    private int page = 1;
    /**
     * Filter of the most recent query; the scroll listener reuses it so later pages keep the same
     * filter.
     */
    public int currentStatus;
    /**
     * Filter used by pull-to-refresh; each tab click sets it to the same value it passes to
     * loadPublishes, and 5 belongs to the first tab.
     */
    private int currentFilter = 5;
    private List<Publish> publishList;

    @Override
    protected void onContentCreated(@Nullable Bundle savedInstanceState) {
        super.onContentCreated(savedInstanceState);
        setTitleLayout(R.layout.title_right_text_layout);
        setBodyLayout(R.layout.my_publish);
        gson = new Gson();
        initTitle();
        initViews();
        loadPublishes(5);//全部加载
        // selectTab needs tabTexts and tabLines, which initViews fills, so it must come after it.
        selectTab(0);
    }

    //1查询请求
    private void loadPublishes(int filter) {
        currentStatus = filter;
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.1:8080/neighbour-goods/goods/findMyGoods");
        request.addForm("nUserId", LJApp.currentUser.userModel.nId);
        // nPage carries the 1-based page; no page size is sent, while the reply handler treats
        // fewer than 10 items as the last page.
        request.addForm("nPage", page);
        request.addForm("nStatus", filter);
        listCall = post(request);
    }
    //2删除请求
    private void deleteGoods(int goodsId) {
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.1:8080/neighbour-goods/goods/deleteGoods");
        request.addForm("nId", goodsId);
        request.addForm("nUserId", LJApp.currentUser.userModel.nId);
        deleteCall = post(request);
    }
    @Override
    public void onResponseParsed(Call call, String result) {
        super.onResponseParsed(call, result);
        // Replies are matched by Call identity, so each branch handles only the most recent
        // request of its kind.
        if(call == listCall) {
            Type type = new TypeToken<Response<List<Publish>>>(){}.getType();
            Response<List<Publish>> response = gson.fromJson(result, type);
            if(response.status==1){
                // loadingMore is true here only after pull-to-refresh or a previous full page,
                // since the scroll listener clears it before requesting; the list is then replaced
                // instead of appended.
                if(loadingMore) {
                    publishList.clear();
                }
                if(response.data != null && response.data.size() > 0) {
                    publishList.addAll(response.data);
                    loadingMore = true;
                    // Example: 10 items keep paging on and show the footer; 7 items mark the last
                    // page, hide the footer and stop further scroll loads.
                    if(response.data.size() < 10) {
                        loadingMore = false;
                        adapter.hideFooter();
                    } else {
                        adapter.showFooter();
                    }
                    // Removes any no-data or error layout left by an earlier reply.
                    clearHttpLayout();
                } else {
                    loadingMore = false;
                    // The no-data layout appears only when nothing is listed at all; an empty
                    // later page keeps the rows already shown.
                    if(publishList.isEmpty()) {
                        setHttpLayout(R.layout.no_data_layout);
                    }
                    adapter.hideFooter();
                }
                adapter.notifyDataSetChanged();
            } else {
                loadingMore = false;
                // A failed query stops paging and shows the error layout whatever page was
                // requested.
                setHttpLayout(R.layout.error_layout);
            }
        } else if(call == deleteCall) {
            // The delete reply is parsed as a raw Response, so only status and msg are read.
            Type type = new TypeToken<Response>(){}.getType();
            Response response = gson.fromJson(result, type);
            if(response.status==1){
                // The row was already removed in the dialog, so success only has to handle the
                // list becoming empty.
                if(publishList == null || publishList.size() == 0) {
                    setHttpLayout(R.layout.no_data_layout);
                }
                adapter.notifyDataSetChanged();
                DensityUtils.showToast(this, response.msg);
            } else {
                // Puts the removed item back at its old index; this depends on deletePosition and
                // selectedPublish still holding the values captured when the dialog was confirmed.
                publishList.add(deletePosition, selectedPublish);
                adapter.notifyDataSetChanged();
                DensityUtils.showToast(this, response.msg);
            }
        }
    }

    private void initTitle(){
        titleText = (TextView) findViewById(R.id.titleTv);
        titleText.setText("我的发布");
        backButton = (ImageView) findViewById(R.id.backIv);
        backButton.setOnClickListener(tabClickListener);
    }

    private OnDataScrollListener scrollListener = new OnDataScrollListener() {

        @Override
        public void onReachEnd() {
            super.onReachEnd();
            if(loadingMore) {
                loadingMore = false;
                page++;
                loadPublishes(currentStatus);
            }
        }

    };

    public void initViews() {
        publishList = new ArrayList<>();
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // Every reply and tab click changes publishList and then notifies this adapter.
        adapter = new CommodityTitle(getApplicationContext(),publishList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL));

        recyclerView.addOnScrollListener(scrollListener);
        adapter.showFooter();
        tabLayouts[0] = findViewById(R.id.ll_show);
        tabLayouts[0].setOnClickListener(tabClickListener);

        tabLayouts[1] = findViewById(R.id.ll_check_pending);
        tabLayouts[1].setOnClickListener(tabClickListener);

        tabLayouts[2] = findViewById(R.id.ll_not_pass);
        tabLayouts[2].setOnClickListener(tabClickListener);

        for(int i=0;i<tabLayouts.length;++i) {
            // Each tab layout contains the same child ids titleTv and lineView, so they are looked
            // up inside that layout.
            tabTexts[i]= (TextView) tabLayouts[i].findViewById(R.id.titleTv);
            tabLines[i] = tabLayouts[i].findViewById(R.id.lineView);
            if (i==0) {
                tabTexts[i].setText("展示中");
            }
            if (i==1) {
                tabTexts[i].setText("待审核");
            }
            if (i==2) {
                tabTexts[i].setText("未通过");
            }
        }

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only a click on a row's delete icon opens the dialog; other item clicks do
                // nothing.
                if(view.getId() == R.id.deleteIv) {
                    deletePosition = position;
                    selectedPublish = publishList.get(deletePosition);
                    showDeleteDialog();
                }
            }
        });
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Restarts at page 1 and sets loadingMore so the reply replaces the list; the
                // filter comes from currentFilter, which tab clicks keep in step.
                page = 1;
                loadingMore = true;
                loadPublishes(currentFilter);
                // The spinner is hidden straight away, not when the reply arrives.
                refreshLayout.setRefreshing(false);
            }
        });
    }
    //删除dialog
    private void showDeleteDialog() {
        //全局变量只加载一次，优化dialog
        if(deleteDialog==null) {
      deleteDialog=new AlertDialog.Builder(MyPublishActivity.this);
            deleteDialog.setTitle("提示").setMessage("您确定删除这件商品吗？");
     deleteDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

         @Override
         public void onClick(DialogInterface dialog, int which) {
             // The row is removed before the request is sent; onResponseParsed reinserts it if the
             // server reports failure.
             publishList.remove(deletePosition);
             adapter.notifyDataSetChanged();
             deleteGoods(selectedPublish.nId);
             dialog.cancel();
         }
     });
        deleteDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

         @Override
         public void onClick(DialogInterface dialog, int which) {
             dialog.cancel();
         }
     });
            // Not cancelable, so the dialog closes only through one of its two buttons.
            deleteDialog.setCancelable(false);
        deleteDialog.show();
        }else {
            deleteDialog.show();
        }


    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.backIv:
                    finish();
                    break;

                case R.id.ll_show:
                    selectTab(0);
                    // Each tab resets to page 1, clears the list and records its filter for
                    // pull-to-refresh before querying; clicking the tab already shown reloads it
                    // too.
                    page=1;
                    publishList.clear();
                    currentFilter=5;
                    loadPublishes(5);
                    break;

                case R.id.ll_check_pending:
                    selectTab(1);
                    page=1;
                    publishList.clear();
                    currentFilter=0;
                    loadPublishes(0);
                    break;

                case R.id.ll_not_pass:
                    selectTab(2);
                    page=1;
                    publishList.clear();
                    currentFilter=3;
                    loadPublishes(3);
                    break;
            }
            // Runs for every click, including back, so a cleared list is drawn empty while the new
            // query is pending.
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Colours the chosen tab red0 with a red0 underline and every other tab black6 with a white
     * underline.
     */
    private void selectTab(int selectedTab) {
        for(int tabIndex=0;tabIndex<tabTexts.length;++tabIndex){
            if(tabIndex==selectedTab) {
                tabTexts[tabIndex].setTextColor(getResources().getColor(R.color.red0));
                tabLines[tabIndex].setBackgroundColor(getResources().getColor(R.color.red0));
            } else {
                tabTexts[tabIndex].setTextColor(getResources().getColor(R.color.black6));
                tabLines[tabIndex].setBackgroundColor(getResources().getColor(R.color.white));
            }
        }
    }
}
