/*
 * Lets the user pick a nearby place and returns it to the caller. onCreate centres a map at zoom
 * 17 on LJApp.lastLocation with a marker, starts a location client, and posts handler messages
 * that run reverseGeocode; that method's listener fills poiList for the address list. Tapping a
 * row returns that PoiInfo with RESULT_OK under the extra "POIINFO" and finishes the activity.
 * LJApp.lastLocation must be set before this activity starts, because onCreate and reverseGeocode
 * read it without a null check. The activity forwards pause, resume and destroy to the MapView.
 */
package com.fennetor.application;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.fennetor.application.adpter.LocNearAddressAdapter;
import com.fennetor.application.base.HttpAppActivity;
import com.fennetor.application.baidu.overlay.PoiOverlayManager;
import com.pridevik.lib.Logger;
import com.support.adapter.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LocationActivity extends HttpAppActivity {
    MapView mapView = null;
    BaiduMap baiduMap;
    LocationClient locationClient;
    boolean isFirstLocate = true;
    private MyLocationConfiguration.LocationMode locationMode;
    private PoiSearch poiSearch;
    private RecyclerView recyclerView;
    private List<PoiInfo> poiList;
    private LocNearAddressAdapter addressAdapter ;
    /**
     * Map centre and marker position, copied from LJApp.lastLocation in onCreate.
     */
    private LatLng targetLatLng = null;
    private GeoCoder geoCoder;

    /**
     * Every message runs reverseGeocode, whatever its what value; the handler belongs to the
     * thread that creates the activity, so the call runs there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            reverseGeocode();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_activity);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        poiList = new ArrayList<>();
        // The adapter holds poiList itself; the geocoder listener refills that list in place.
        addressAdapter = new LocNearAddressAdapter(this,poiList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(addressAdapter);
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);//启用该图层显示我的位置
        locationClient = new LocationClient(this);

        UiSettings settings = baiduMap.getUiSettings();
        settings.setOverlookingGesturesEnabled(false);//不允许透视图
        settings.setRotateGesturesEnabled(false);//不允许旋转图

        locationMode = MyLocationConfiguration.LocationMode.NORMAL;//普通模式
        setMapStatusListener();//添加mapstatus监听器
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);//用于获取具体位置信息
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
        option.setOpenGps(true);//打开GPS
        option.setCoorType("");
        option.setScanSpan(1000);//设置定位频次,1s定位一次
        locationClient.setLocOption(option);
        locationClient.start();//调用该函数前先设置option

        poiSearch = PoiSearch.newInstance();
        // Throws if LJApp.lastLocation is still null.
        targetLatLng = new LatLng(LJApp.lastLocation.getLatitude(), LJApp.lastLocation.getLongitude());
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(targetLatLng).zoom(17.0f);//改变地图状态，可以动态移动地图位置
        // The marker is fixed at targetLatLng; it does not follow later moves of the map.
        addMarker();
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        handler.sendEmptyMessage(0);//发送通知，去请求位置信息
        addressAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                PoiInfo selectedPoiInfo = poiList.get(position);
                Intent intent = new Intent();
                // The caller reads the chosen PoiInfo from the result Intent under the same key.
                intent.putExtra("POIINFO",selectedPoiInfo);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        //开始请求位置信息
        handler.sendEmptyMessage(0);
    }
    /**
     * 添加mapstatus监听器
     */
    private void setMapStatusListener() {
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {

            }
        });
    }

    private void addMarker() {
        MarkerOptions marker = new MarkerOptions().position(targetLatLng);
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.icon_openmap_focuse_mark);
        marker.icon(bitmapDescriptor);
        baiduMap.addOverlay(marker);
    }

    /**
     * 逆地理位置信息查询
     */
    private void reverseGeocode() {
        // Uses LJApp.lastLocation at call time, not the current map centre, so panning the map
        // does not change the results.
        LatLng ptCenter = new LatLng(LJApp.lastLocation.getLatitude(), LJApp.lastLocation.getLongitude());
        // Every call creates a new GeoCoder and stores it in geoCoder; the result arrives later in
        // geoCoderListener.
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(geoCoderListener);
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption();
        reverseGeoCodeOption.location(ptCenter);
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
    }

    OnGetGeoCoderResultListener geoCoderListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // A null or empty result leaves the previous list on screen; only a non-empty POI list
            // replaces it.
            if(reverseGeoCodeResult != null && reverseGeoCodeResult.getPoiList() != null && reverseGeoCodeResult.getPoiList().size()>0){
                poiList.clear();
                poiList.addAll(reverseGeoCodeResult.getPoiList());
                addressAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onPause() {
        // The activity passes its pause and resume on to the MapView, which pauses and resumes its
        // rendering with them.
        mapView.onPause();
        super.onPause();
    }
    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        // Locating stops and the location layer is turned off while the map still exists; then the
        // MapView is destroyed and its reference dropped, and the POI search is released last.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);//销毁时关闭定位图层
        mapView.onDestroy();//Activity生命周期改变调用
        mapView = null;
        poiSearch.destroy();
        super.onDestroy();
    }

    private OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            if(poiResult.error == SearchResult.ERRORNO.NO_ERROR){
                // On a successful search, clear() removes every overlay, including the marker from
                // addMarker, before PoiOverlayManager draws the results; any other error leaves
                // the map as it is.
                baiduMap.clear();
                PoiOverlayManager manager = new PoiOverlayManager(baiduMap);
                manager.setPoiResult(poiResult);
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
            Logger.error("");
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {
            Logger.error("");
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            Logger.error("");
        }
    };
}
