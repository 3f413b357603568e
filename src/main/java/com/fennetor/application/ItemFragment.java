/*
 * Shows one category of goods as a paged list fetched from the backend by POST. The category id
 * passed to newInstance picks the endpoint in loadGoods: -1 for today's goods, -2 for goods near
 * the device, and any other value as a goods classify id. For -2, onCreate starts a location
 * client and the first fix triggers the load; otherwise the load starts at once. onResponseParsed
 * fills goodsList, which the adapter shares, and reaching the end of the list requests the next
 * page while hasMore is true. Tapping an item opens GoodsDetailsActivity.
 */
package com.fennetor.application;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.adpter.IdleGoodsAdapter;
import com.fennetor.application.base.HttpAppFragment;
import com.fennetor.application.bean.Response;
import com.fennetor.application.bean.RecommendGoods;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.tool.RecycleViewDivider;
import com.pridevik.lib.Logger;
import com.support.adapter.OnDataScrollListener;
import com.support.adapter.OnItemClickListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ItemFragment extends HttpAppFragment {

    /**
     * Page number sent as nPage, starting at 1; only onReachEnd advances it.
     */
    private int page = 1;
    private List<Object> goodsList;//商品列表
    private IdleGoodsAdapter adapter;
    private Call httpCall;

    private RecyclerView recyclerView;
    private Gson gson;
    /**
     * True only after a response returned a full page of 10 or more items; it gates loading the
     * next page.
     */
    private boolean hasMore = false;

    /**
     * Read from the arguments in onCreate; -1 and -2 select special lists instead of a classify id
     * (see loadGoods).
     */
    private  int category;//分类id


    /**
     * Last fix from LocationReceiver; while it is null, loadGoods sends fixed coordinates instead.
     */
    private LatLng location = null;
    /**
     * Created only by startLocation, so it is non-null only for category -2.
     */
    LocationClient locationClient;

    public  LocationReceiver locationListener = new LocationReceiver();
    public  class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each fix stores the position and reloads; loadGoods then stops the client, so
            // further fixes are not expected.
            ItemFragment.this.location = new LatLng(location.getLatitude(), location.getLongitude());
            loadGoods(category);
            Logger.info("getLatitude:" + location.getLatitude());
            Logger.info("getLongitude:" + location.getLongitude());
        }
    }

    /**
     * Stores the category under the key "data", which onCreate reads back; create the fragment
     * through this method, because onCreate calls getArguments() without a null check.
     */
    public static ItemFragment newInstance(int categoryId) {
        ItemFragment fragment = new ItemFragment();
        Bundle args = new Bundle();
        args.putInt("data", categoryId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        category = getArguments().getInt("data");
        Logger.info(category + "");
        goodsList = new ArrayList<>();
        // For the nearby list, loading waits for a location fix; LocationReceiver then calls
        // loadGoods.
        if(category == -2){
            startLocation();
        }else{
            loadGoods(category);//初始加载数据
        }

    }

    @Override
    protected void onContentCreated(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onContentCreated(inflater, container, savedInstanceState);
        resetRootPadding();
        setBodyLayout(R.layout.fragment_item_list);
        // findRootChild can find the list only after setBodyLayout has inflated
        // fragment_item_list.
        recyclerView = (RecyclerView) findRootChild(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter wraps goodsList itself, so onResponseParsed edits that list in place and
        // then calls notifyDataSetChanged.
        adapter = new IdleGoodsAdapter(getContext(), goodsList);
        adapter.showFooter();//设置加载尾部
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Logger.info("---------商品--item 点击------" + position);
                // Entries come only from response data parsed as RecommendGoods, so the cast
                // holds.
                RecommendGoods goods = (RecommendGoods)goodsList.get(position);
                Intent goodsDetailIntent = new Intent(getContext(),GoodsDetailsActivity.class);
                goodsDetailIntent.putExtra("goodsId",goods.nId);
                goodsDetailIntent.putExtra("goodsUserId",goods.nUserId);
                goodsDetailIntent.putExtra("userType", goods.classify);
                startActivity(goodsDetailIntent);

            }
        });

        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addItemDecoration(new RecycleViewDivider(getContext(), LinearLayoutManager.VERTICAL));

    }

    private OnDataScrollListener scrollListener = new OnDataScrollListener() {
        @Override
        public void onReachEnd() {
            super.onReachEnd();
            //加载更多
            if (hasMore) {
                // Cleared before the request so that repeated end-of-list events cannot fetch the
                // same page again while it loads; onResponseParsed sets it again.
                hasMore = false;
                page += 1;
                loadGoods(category);
            }
        }
    };


    /**
     * Chooses the endpoint from the category, adds its filters, always adds nPage, and keeps the
     * returned Call so that only this request's response is handled.
     */
    private void loadGoods(int categoryId) {
        AppHttpRequest request;
        if(categoryId == -1){//今日更新
            request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/goods/searchTodayGoods");
        }else if(categoryId == -2){//附近的
            request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/goods/searchNearByGoods");
            if(location  != null){
                Logger.info("--------nLongitude-----" + location.longitude);
                Logger.info("--------nLatitude-----" + location.latitude);
                request.addForm("nLongitude", location.longitude);
                request.addForm("nLatitude", location.latitude);
            }else{
                Logger.info("--------locationLatLng为空 设置默认值-----");
                // With no fix yet, the fixed values 106 and 29 go through addParam, while a real
                // fix goes through addForm.
                request.addParam("nLongitude", 106);
                request.addParam("nLatitude", 29);
            }

            request.addParam("nStatus",1);
            // Needs locationClient, which only startLocation creates; stopping it here limits each
            // load to one fix.
            locationClient.stop();//请求后停止定位
        } else{
            request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/goods/findGoodsByClassify");
            request.addParam("nGoodsClassifyId", categoryId);
        }
        request.addParam("nPage", page);
        httpCall = post(request);//加载数据
    }

    @Override
    public void onResponseParsed(Call call, String json) {
        super.onResponseParsed(call, json);
        // Every loadGoods replaces httpCall, so responses to older requests are ignored.
        if (call == httpCall) {
            Type listType = new TypeToken<Response<List<RecommendGoods>>>(){}.getType();
            Response<List<RecommendGoods>> response = gson.fromJson(json, listType);
            if (response.status == 1) {
                // hasMore is still true here only when the load did not come from onReachEnd,
                // which clears it first, as with a repeated location fix; in that case the list is
                // replaced rather than appended to.
                if (hasMore) {
                    goodsList.clear();
                }
                if(response.data != null && response.data.size() > 0) {
                    goodsList.addAll(response.data);
                    hasMore = true;
                    // The page size is 10. A page of 10 items shows the footer and allows another
                    // load, while a page of 7 marks the last page and hides it.
                    if (response.data.size() < 10) {
                        hasMore = false;
                        adapter.hideFooter();//不加载尾部
                    } else {
                        adapter.showFooter();//加载尾部
                    }
                    clearHttpLayout();
                } else {
                    hasMore = false;
                    // The empty layout appears only when nothing has loaded at all; an empty later
                    // page just ends paging.
                    if (goodsList.isEmpty()) {
                        setHttpLayout(R.layout.no_data_layout);
                    }
                    adapter.hideFooter();//不加载尾部
                }
                adapter.notifyDataSetChanged();// 对绑定的数据进行更改刷新页面
            } else {
                // Any status other than 1 stops paging and shows the error layout.
                hasMore = false;
                setHttpLayout(R.layout.error_layout);
            }
        }
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        locationClient = new LocationClient(getContext());
        locationClient.registerLocationListener(locationListener); //注册定位监听函数

        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);//需要地址信息
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);//低功耗
        option.setOpenGps(true);//打开GPS
        option.setCoorType("");
        // A scan span of 0 asks for a single fix rather than repeated updates.
        option.setScanSpan(0);
        locationClient.setLocOption(option);
        locationClient.start();//调用该函数前先设置option
    }

    /**
     * These lifecycle overrides only log after calling through to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info("--cc---------onDestroy--------------");
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger.info("--cc---------onResume--------------");
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info("");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.info("--cc---------onDetach--------------");
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.info("");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info("--cc---------onDestroyView--------------");
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.info("");
    }
}
