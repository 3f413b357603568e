/*
 * Shows a map that finds the device's position and then draws markers at three zoom tiers: nearby
 * users and goods at street zoom, per-area counts at city zoom, and nationwide counts at country
 * zoom. The location listener takes the first usable fix, centres the map at zoom 17 and sends the
 * nearby request. The map status listener then picks a tier from the zoom at which a gesture or
 * animation finished, and three pending flags make each tier load once until another tier is
 * entered. Every network reply reaches onResponseParsed, which matches the Call against the stored
 * request fields, parses the JSON with Gson and posts a message to the handler that redraws the
 * markers. Marker taps read the bean kept in each marker's extra bundle and, depending on
 * markerLevel, open a detail request or zoom into the tapped area.
 */
package com.fennetor.application;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.common.lib.DateUtils;
import com.common.lib.DensityUtils;
import com.common.lib.UriCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennetor.application.base.LocalBroadcastHelper;
import com.fennetor.application.base.ViewReadyListener;
import com.fennetor.application.bean.City;
import com.fennetor.application.bean.CityGoodsGroom;
import com.fennetor.application.bean.GoodsInfo;
import com.fennetor.application.bean.NearUser;
import com.fennetor.application.bean.Response;
import com.fennetor.application.bean.StreetGoodsGroom;
import com.fennetor.application.bean.XianYu;
import com.fennetor.application.http.AppHttpRequest;
import com.fennetor.application.tool.FrescoBitmapLoader;
import com.fennetor.application.view.MerchantDialog;
import com.pridevik.lib.Logger;
import com.network.http.OkHttpFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;

public class BaiduFragment extends OkHttpFragment {

    /**
     * Set to null in onDestroy; the location listener checks for null so that fixes arriving after
     * teardown are dropped.
     */
    MapView mapView;
    BaiduMap baiduMap;
    LocationClient locationClient;
    public LocationListener locationListener = new LocationListener();
    /**
     * Starts true and is set true again by the location broadcast. It is cleared after the first
     * accepted fix, so the fixes that keep arriving every 1000 ms do not recenter the map or send
     * new requests.
     */
    boolean needLocate = true;

    // 当前经纬度位置
    private LatLng currentLatLng = null;
    // 默认区域ID
    private int areaId = 2237;
    /**
     * Pending flags for the three tiers. A true flag means that the next zoom finish inside that
     * tier clears the map and reloads it; entering a tier clears its own flag and sets the flags
     * of other tiers.
     */
    private boolean streetLevelPending = true;
    private boolean cityLevelPending = false;
    private boolean countryLevelPending = false;
    // 已添加标记的位置
    private List<LatLng> markerPositions = new ArrayList<>();
    /**
     * Latest nearby response, kept so that message 900 can redraw the map without a new request.
     */
    private NearUser nearUser = null;
    private StreetGoodsGroom streetGoods = null;
    /**
     * Kept between requestGoodsDetail and its reply so that the tapped bean can be attached to the
     * parsed detail.
     */
    private StreetGoodsGroom.GoodsDataDtosBean selectedGoods;

    /**
     * Follow state of the user shown in the dialog. It is set from the dialog data before an add
     * or delete request and flipped when that request succeeds.
     */
    private boolean focused;
    /**
     * Latest user-goods payload. The focus reply updates it only when it is a GoodsInfo.
     */
    private Object goodsInfo;

    private RelativeLayout sendLayout;
    private ImageView hotIv;
    private TextView loginTv;
    private ImageView locationIv;
    private ImageView refreshIv;
    private LinearLayout loginLayout;
    // 刷新时间
    private long lastRefreshTime;

    /**
     * Kept as a field and passed to MyLocationConfiguration in initMap.
     */
    private MyLocationConfiguration.LocationMode locationMode;

    private LocalBroadcastHelper receiver;
    /**
     * 1 means street, 2 city and 3 country. The marker click listener uses it to decide how a
     * tapped marker's bundle is read.
     */
    private int markerLevel;

    private MerchantDialog merchantDialog;

    /**
     * Any LOCATION_INFO broadcast re-arms needLocate, so the next valid fix recenters the map and
     * reloads the street tier.
     */
    private LocalBroadcastHelper.ReceiverCallback broadcastListener = new LocalBroadcastHelper.ReceiverCallback() {
        @Override
        public void onReceive(Intent intent) {
            switch (intent.getAction()) {
                case "com.fennetor.application.AppBroadcastReceiver.LOCATION_INFO":
                    needLocate = true;
                    break;
            }
        }
    };


    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.sendLayout:
                    // ensureLoggedIn is expected to return false when no user is logged in;
                    // publishing stops there.
                    if (!LJApp.ensureLoggedIn(getContext())) {
                        return;
                    }
                    // Publishing also needs a recorded fix, and LJApp.lastLocation is only set by
                    // the location listener.
                    if (LJApp.lastLocation == null) {
                        DensityUtils.showToast(getContext(), "当前没有获取定位，请设置打开定位权限");
                        return;
                    }
                    Intent intent = new Intent(getContext(), SendGoodsActivity.class);
                    startActivity(intent);
                    break;
                case R.id.locationIv:
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(currentLatLng).zoom(17.0f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    break;

                // Refreshing at most once every 10 minutes. A tap 7 minutes after the last nearby
                // request gives a gap of 7 and only redraws cached data through message 900. A tap
                // at 10 minutes or later sends a new request, which also resets lastRefreshTime.
                case R.id.refreshIv:
                    long current = System.currentTimeMillis();
                    int gap = DateUtils.getInstance().minuteDifference(lastRefreshTime, current);
                    if (gap >= 10) {
                        requestNearbyUsers();
                    } else {
                        handler.sendEmptyMessage(900);
                    }
                    break;
                case R.id.loginTv:
                    LJApp.ensureLoggedIn(BaiduFragment.this.getContext());
                    break;
            }
        }
    };

    /**
     * All marker drawing goes through this handler. It runs on the looper of the thread that built
     * the fragment, so network replies only post messages here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Redraws from cached data without a network call. User and recommended markers
                // get new jittered positions, while nearby goods keep their server coordinates.
                case 900:// 局部刷新
                    baiduMap.clear();
                    if (nearUser != null && nearUser.userDtos != null && nearUser.userDtos.size() > 0) {
                        addUserMarkers(nearUser.userDtos);
                    }
                    if (nearUser != null && nearUser.goodsDataDtos != null && nearUser.goodsDataDtos.size() > 0) {
                        addNearGoodsMarkers(nearUser.goodsDataDtos);
                    }

                    if (streetGoods != null) {
                        addGoodsMarkers(streetGoods.goodsDataDtos);
                    }
                    break;
                case 1:// 推荐
                    // Only sent by the recommend reply after streetGoods has been set, so
                    // streetGoods is not null here.
                    addGoodsMarkers(streetGoods.goodsDataDtos);
                    break;
                case 2:// 城市
                    // Messages 2 and 3 both carry the parsed area list in msg.obj.
                    showCityMarkers((List<CityGoodsGroom>) msg.obj);
                    break;
                case 3:// 国家
                    showCityMarkers((List<CityGoodsGroom>) msg.obj);
                    break;
                case 4:// 全部刷新
                    // Sent only after a successful nearby reply, so nearUser is set. After the
                    // nearby markers are drawn, the recommend request is chained so that
                    // recommended goods are layered on top when they arrive.
                    baiduMap.clear();
                    /* 用户 */
                    if (nearUser.userDtos != null && nearUser.userDtos.size() > 0) {
                        addUserMarkers(nearUser.userDtos);
                    }
                    /* 商品 */
                    if (nearUser.goodsDataDtos != null && nearUser.goodsDataDtos.size() > 0) {
                        addNearGoodsMarkers(nearUser.goodsDataDtos);
                    }

                    /* 推荐 */
                    requestRecommendGoods();
                    break;
            }
        }
    };

    /**
     * 地图定位监听器
     */
    public class LocationListener implements BDLocationListener {
        /**
         * Called for each periodic fix. Only the first valid fix after needLocate was set is used.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mapView == null) {
                return;
            }
            // A fix at (0, 0), or one with both coordinates equal to Double.MIN_VALUE, is treated
            // as no position and ignored.
            if ((location.getLatitude() == 0 && location.getLongitude() == 0) || (location.getLatitude() == Double.MIN_VALUE && location.getLongitude() == Double.MIN_VALUE)) {
                return;
            }
            if (needLocate) {
                LJApp.lastLocation = location;
                needLocate = false;
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                String cityName = location.getCity();
                // Becomes 0 when the city name is not in city.json. requestCityCount later skips
                // its request in that case.
                areaId = getAreaIdByName(cityName);
                // 首次地图居中
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(currentLatLng).zoom(17.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                // 展示地图
                mapView.setVisibility(View.VISIBLE);

                // The street tier is loaded here directly. streetLevelPending is cleared so that
                // the finish of the zoom-17 animation above does not send a second nearby request,
                // and cityLevelPending is set so that zooming out loads the city counts.
                if (currentLatLng != null && !TextUtils.isEmpty(cityName)) {
                    markerLevel = 1;
                    streetLevelPending = false;
                    cityLevelPending = true;
                    requestNearbyUsers();
                }
            }
        }


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. The map setup must come before initViews because both use
        // baiduMap and merchantDialog.
        View view = inflater.inflate(R.layout.mapview_activity, null);
        mapView = (MapView) view.findViewById(R.id.bmapView);
        initMap();
        initViews(view);
        //注册监听器
        receiver = new LocalBroadcastHelper(getActivity(), broadcastListener);
        receiver.addAction("com.fennetor.application.AppBroadcastReceiver.LOCATION_INFO");
        receiver.register();
        return view;
    }

    private void initMap() {
        // The location layer must be enabled for the my-location configuration below to show the
        // device position.
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);

        // 定位初始化
        locationClient = new LocationClient(getContext());
        locationClient.registerLocationListener(locationListener);

        // 商家信息
        merchantDialog = new MerchantDialog(getContext(), new ViewReadyListener() {
            @Override
            public void onViewReady(View view, Bundle data) {
                // The dialog reports its follow button with the current state in FOCUS and the
                // target user in ID. A true state sends a delete request, and false sends an add
                // request.
                switch (view.getId()) {
                    case R.id.focusIv:
                        if(!LJApp.ensureLoggedIn(getContext())){
                            return;
                        }
                        boolean focus = data.getBoolean("FOCUS");
                        String id = String.valueOf(data.getInt("ID"));
                        focused = focus;
                        if (focus) {
                            deleteFocus(id);
                        } else {
                            addFocus(id);
                        }
                        break;
                }
            }
        });

        // 设置弹窗宽度为屏幕1/2
        int screenWidth = DensityUtils.getScreenWidth(getActivity());
        // The dialog is half the screen width; for example, a 1080 px wide screen gives a 540 px
        // dialog.
        merchantDialog.setDialogWidth(screenWidth / 2);

        // 控制地图旋转 俯视等 手势操作
        UiSettings uiSettings = baiduMap.getUiSettings();
        uiSettings.setOverlookingGesturesEnabled(false);// 屏蔽俯视
        uiSettings.setRotateGesturesEnabled(false);//屏蔽旋转

        // 设置普通定位模式
        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(locationMode, true, null));

        // 标记点击及地图状态变化监听
        initMapListeners();

        // 配置定位参数
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);//返回定位地址信息
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置高精度定位
        option.setOpenGps(true);//打开GPS
        option.setCoorType("bd09ll");//设置坐标类型
        // The client keeps delivering fixes every second after start; needLocate decides which of
        // them are used.
        option.setScanSpan(1000);//设置发起定位请求的时间间隔为1000ms
        locationClient.setLocOption(option);
        locationClient.start();
    }

    private void initViews(View view) {
        sendLayout = (RelativeLayout) view.findViewById(R.id.sendLayout);
        loginTv = (TextView) view.findViewById(R.id.loginTv);
        hotIv = (ImageView) view.findViewById(R.id.hotIv);
        // 定位
        locationIv = (ImageView) view.findViewById(R.id.locationIv);
        // 刷新
        refreshIv = (ImageView) view.findViewById(R.id.refreshIv);
        // 登录提示框
        loginLayout = (LinearLayout) view.findViewById(R.id.loginLayout);
        // 定位 刷新 热点 发布 登录
        locationIv.setOnClickListener(clickListener);
        refreshIv.setOnClickListener(clickListener);
        hotIv.setOnClickListener(clickListener);
        sendLayout.setOnClickListener(clickListener);
        loginTv.setOnClickListener(clickListener);
        // 判断用户是否登录，未登录提示用户
        updateLoginVisibility();
    }


    /**
     * 地图状态监听
     */
    private void initMapListeners() {
        // 标记点击
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Each marker added by this class stores its bean under "info" in this bundle.
                Bundle bundle = marker.getExtraInfo();
                switch (markerLevel) {
                    case 1: // 街道
                        Object item = bundle.getSerializable("info");
                        if (item instanceof StreetGoodsGroom.GoodsDataDtosBean) {
                            StreetGoodsGroom.GoodsDataDtosBean goods = (StreetGoodsGroom.GoodsDataDtosBean) item;
                            // For a bean stored under "info", a goodstypeId of 0 opens the detail
                            // request and 1 loads that bean's goods by id; other values do
                            // nothing.
                            if (goods.goodstypeId == 0) {
                                Logger.info("咸鱼用户");
                                requestGoodsDetail(goods);
                            } else if (goods.goodstypeId == 1) {
                                Logger.info("推荐用户");

                                requestUserGoods(((StreetGoodsGroom.GoodsDataDtosBean) item).id);

                            }

                        } else if (item instanceof NearUser.UserDtosBean) {
                            Logger.info("附近用户");
                            requestUserGoods(((NearUser.UserDtosBean) item).nId);

                        } else if (item instanceof NearUser.GoodsDataDtosBean) {
                            Logger.info("附近商品");

                        }
                        break;
                    case 2: // 城市
                        Logger.info("点击城市");
                        // Zooms to 17 on the tapped area and re-arms the street tier, so the
                        // finish callback at 17 loads nearby data around the new centre.
                        moveToCity(17.0f, bundle);
                        streetLevelPending = true;
                        break;

                    case 3:// 国家
                        Logger.info("点击国家");
                        // Zoom 13 falls inside the city band (above 10, up to 13), so the finish
                        // callback loads city counts for the areaId that moveToArea records.
                        cityLevelPending = true;
                        moveToArea(13.0f, bundle);

                        break;
                }
                // Returning true consumes the tap.
                return true;
            }
        });

        // 地图状态改变时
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
                float zoom = mapStatus.zoom;
                if (zoom >= 17.0f) { // 运行到17级别
                    if (streetLevelPending) {
                        /* 街道级别 */
                        baiduMap.clear();
                        // Street entry is the only place, besides onDestroy, where the recorded
                        // positions used for overlap checks are emptied.
                        markerPositions.clear();
                        streetLevelPending = false;
                        cityLevelPending = true;
                        countryLevelPending = true;
                        markerLevel = 1;
                        requestNearbyUsers();
                    }
                } else if (zoom <= 13.0f && zoom > 10.0f) { // 城市级别
                    Logger.info("----------城市级别");
                    if (cityLevelPending) {
                        //刷新请求
                        baiduMap.clear();
                        cityLevelPending = false;
                        streetLevelPending = true;
                        countryLevelPending = true;
                        markerLevel = 2;
                        requestCityCount();
                    }
                } else if (zoom <= 10.0f) { // 国家级别
                    if (countryLevelPending) {
                        baiduMap.clear();
                        countryLevelPending = false;
                        // Entering the country tier re-arms only the city tier; streetLevelPending
                        // keeps whatever value earlier transitions gave it.
                        cityLevelPending = true;
                        markerLevel = 3;
                        requestCountryCount();
                    }
                }

            }
        });

    }

    /**
     * 点击城市进入到街道
     */
    private void moveToCity(float level, Bundle bundle) {
        // Expects a CityGoodsGroom under "info". Replacing currentLatLng makes the following
        // nearby request and the marker jitter centre on the tapped area.
        Object item = bundle.getSerializable("info");
        CityGoodsGroom city = (CityGoodsGroom) item;
        currentLatLng = parseLatLng(city.center);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(currentLatLng).zoom(level);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * 点击国家级别标记进入到城市，并记录区域ID
     */
    private void moveToArea(float level, Bundle bundle) {
        Object item = bundle.getSerializable("info");
        CityGoodsGroom city = (CityGoodsGroom) item;
        // Records the tapped area so that the city count request sent after the zoom asks for that
        // area.
        areaId = city.areaId;
        currentLatLng = parseLatLng(city.center);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(currentLatLng).zoom(level);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * 更新登录提示的显示/隐藏
     */
    public void updateLoginVisibility() {
        // Shows the login prompt only while LJApp.currentUser is null.
        if (LJApp.currentUser == null) {
            loginLayout.setVisibility(View.VISIBLE);
        } else {
            loginLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPause() {
        // The map view must receive the host's pause and resume calls.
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
        // Location updates are stopped before mapView is set to null, and the listener also
        // ignores fixes once mapView is null.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        markerPositions.clear();
        super.onDestroy();
    }

    /**
     * 通过区域名称获取区域ID
     */
    private int getAreaIdByName(String cityName) {
        // Reads and parses the city.json asset on every call. Matching is an exact string
        // comparison, so a null or unknown city name falls through to 0.
        Type type = new TypeToken<City>() {
        }.getType();
        String content = DensityUtils.readAssetFile("city.json", getContext());
        City city = gson.fromJson(content, type);
        for (City.AreaModelsBean model : city.areaModels) {
            if (model.areaName.equals(cityName)) {
                return model.areaId;
            }
        }
        return 0;
    }


    /**
     * 合并添加街道商品
     */
    private void addGoodsMarkers(final List<StreetGoodsGroom.GoodsDataDtosBean> models) {
        // Recommended goods are not placed at their own coordinates but at random points around
        // currentLatLng. Each point is recorded at once, so later points in the same loop avoid it
        // even though its marker is only added after its image loads. A failed image load leaves
        // no marker.
        for (final StreetGoodsGroom.GoodsDataDtosBean bean : models) {
            final View markView = View.inflate(getContext(), R.layout.item_map_mark, null);
            final SimpleDraweeView markIv = (SimpleDraweeView) markView.findViewById(R.id.markIv);
            // 处理避免商品重叠
            LatLng latLng = avoidOverlap(currentLatLng);
            final OverlayOptions options = new MarkerOptions().position(latLng);
            markerPositions.add(latLng);
            FrescoBitmapLoader.getInstance().loadBitmap(bean.userpic, true, new UriCallback<Bitmap>() {
                @Override
                public void onSuccess(Uri uri, Bitmap bitmap) {
                    markIv.setImageBitmap(bitmap);
                    // The descriptor is a snapshot of the view after the image is set, so the
                    // bitmap has to be set first.
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(markView);
                    ((MarkerOptions) options).icon(descriptor);
                    Marker marker = (Marker) baiduMap.addOverlay(options);
                    // 标记显示的商品信息
                    Bundle infoBundle = new Bundle();
                    // This bean is read back by the marker click listener under the same key.
                    infoBundle.putSerializable("info", bean);
                    marker.setExtraInfo(infoBundle);
                }

                @Override
                public void onStart(Uri uri) {
                }

                @Override
                public void onError(Uri uri, Throwable throwable) {
                }
            });
        }
    }

    /**
     * 添加街道级用户
     */
    private void addUserMarkers(final List<NearUser.UserDtosBean> models) {
        // Works the same way as addGoodsMarkers, but uses the user logo as the icon and stores a
        // UserDtosBean, which the click listener sends to requestUserGoods.
        for (final NearUser.UserDtosBean bean : models) {
            final View markView = View.inflate(getContext(), R.layout.item_map_mark, null);
            final SimpleDraweeView markIv = (SimpleDraweeView) markView.findViewById(R.id.markIv);
            // 处理避免重叠
            LatLng latLng = avoidOverlap(currentLatLng);
            final OverlayOptions options = new MarkerOptions().position(latLng);
            markerPositions.add(latLng);
            FrescoBitmapLoader.getInstance().loadBitmap(bean.nLogo, true, new UriCallback<Bitmap>() {
                @Override
                public void onSuccess(Uri uri, Bitmap bitmap) {
                    markIv.setImageBitmap(bitmap);
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(markView);
                    ((MarkerOptions) options).icon(descriptor);
                    Marker marker = (Marker) baiduMap.addOverlay(options);
                    // 标记显示的用户信息
                    Bundle infoBundle = new Bundle();
                    infoBundle.putSerializable("info", bean);
                    marker.setExtraInfo(infoBundle);
                }

                @Override
                public void onStart(Uri uri) {
                }

                @Override
                public void onError(Uri uri, Throwable throwable) {
                }
            });

        }
    }

    /**
     * 添加街道级附近商品显示
     */
    private void addNearGoodsMarkers(final List<NearUser.GoodsDataDtosBean> models) {
        for (final NearUser.GoodsDataDtosBean bean : models) {
            // Nearby goods use the server's goodsCenter without jitter. They are still recorded,
            // so jittered markers drawn later skip those exact points.
            LatLng latLng = parseLatLng(bean.goodsCenter);
            final OverlayOptions options = new MarkerOptions().position(latLng);
            markerPositions.add(latLng);
            final View markView = View.inflate(getContext(), R.layout.item_map_mark, null);
            final SimpleDraweeView markIv = (SimpleDraweeView) markView.findViewById(R.id.markIv);
            FrescoBitmapLoader.getInstance().loadBitmap(bean.userpic, true, new UriCallback<Bitmap>() {
                @Override
                public void onSuccess(Uri uri, Bitmap bitmap) {
                    markIv.setImageBitmap(bitmap);
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(markView);
                    ((MarkerOptions) options).icon(descriptor);
                    Marker marker = (Marker) baiduMap.addOverlay(options);
                    // 标记显示的商品信息
                    Bundle infoBundle = new Bundle();
                    infoBundle.putSerializable("info", bean);
                    marker.setExtraInfo(infoBundle);
                }

                @Override
                public void onStart(Uri uri) {
                }

                @Override
                public void onError(Uri uri, Throwable throwable) {
                }
            });
        }
    }


    /**
     * 显示城市级别商品分布
     */
    private void showCityMarkers(List<CityGoodsGroom> models) {
        // One inflated view is reused for all areas. Its texts are rewritten and snapshotted by
        // fromView in each pass, so every descriptor captures its own area's name and count.
        baiduMap.clear();
        View markView = View.inflate(getContext(), R.layout.item_city_mark, null);
        TextView cityNameView = (TextView) markView.findViewById(R.id.cityNameTv);
        TextView cityNumberView = (TextView) markView.findViewById(R.id.cityNumberTv);
        for (CityGoodsGroom goods : models) {
            cityNameView.setText(goods.areaName);
            // A count such as 42 is shown as the text "42".
            cityNumberView.setText(goods.cityUserNum + "");

            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(markView);
            LatLng latLng = parseLatLng(goods.center);
            // zIndex 6 controls how area markers stack against other overlays.
            OverlayOptions options = new MarkerOptions().position(latLng).icon(descriptor).zIndex(6);
            Marker marker = (Marker) baiduMap.addOverlay(options);
            Bundle infoBundle = new Bundle();
            infoBundle.putSerializable("info", goods);
            marker.setExtraInfo(infoBundle);

        }
    }

    /**
     * 解析经纬度，格式为"经度,纬度"
     */
    private LatLng parseLatLng(String latLngString) {
        // The input is "longitude,latitude": "116.40,39.90" gives LatLng(39.90, 116.40). Input
        // without a comma makes substring throw StringIndexOutOfBoundsException, and non-numeric
        // parts make Double.valueOf throw NumberFormatException.
        String lon = latLngString.substring(0, latLngString.indexOf(","));
        String lat = latLngString.substring(latLngString.indexOf(",") + 1);
        return new LatLng(Double.valueOf(lat), Double.valueOf(lon));
    }

    /**
     * 避免重叠
     */
    public LatLng avoidOverlap(LatLng latLng) {
        // Jitters the point and checks it against every recorded position. On an exact match it
        // retries from the original point, recursing until the new point is unique. Exact double
        // equality makes repeats rare.
        LatLng tempLatLng = jitterLatLng(latLng);
        for (LatLng latLng1 : markerPositions) {
            if (latLng1.longitude == tempLatLng.longitude && latLng1.latitude == tempLatLng.latitude) { // 获取范围数据
                tempLatLng = avoidOverlap(latLng);
                break;
            }
        }
        return tempLatLng;
    }

    /**
     * 添加抖动偏移量
     */
    public LatLng jitterLatLng(LatLng origin) {
        // Chooses a random point inside a disc with a radius of 0.007 degrees around the origin.
        Random random = new Random();
        //输入原始点
        double latitude = origin.latitude;
        double longitude = origin.longitude;
        //计算偏移距离
        double radius = 0.007 * Math.sqrt(Math.random());
        // The value lies in [0, 360) but is used as radians, so it wraps the circle many times.
        // With angle 0 and radius 0.0035, only the longitude moves, by +0.0035.
        double radian = random.nextInt(360 * 10000) * 0.0001;
        //计算经纬度偏移量
        double y = Math.sin(radian) * radius;
        double x = Math.cos(radian) * radius;
        //定义新的经纬度
        latitude += y;
        longitude += x;
        return new LatLng(latitude, longitude);
    }

    /**
     * 发送推荐网路请求
     */
    private Call recommendCall;

    /**
     * The reply is matched by recommendCall and, on status 1, drawn through message 1.
     */
    private void requestRecommendGoods() {
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/goods/groom");
        request.addForm("nUserId", 0); // 用户ID
        recommendCall = post(request);
    }

    /**
     * 请求附近用户
     */
    private Call nearbyCall;

    /**
     * Does nothing before the first fix. Setting lastRefreshTime here starts the 10-minute window
     * checked by the refresh button.
     */
    private void requestNearbyUsers() {
        if (currentLatLng == null) {
            return;
        }
        lastRefreshTime = System.currentTimeMillis();
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/user/findNearbyUser");
        request.addForm("nUserLongitude", currentLatLng.longitude);
        request.addForm("nUserLatitude", currentLatLng.latitude);
        request.addForm("areaId", areaId);
        nearbyCall = post(request);
    }

    /**
     * 请求城市商品分布
     */
    private Call cityCall;

    private void requestCityCount() {
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/user/findMyCityCount");

        // With no known area (areaId 0), no request is sent, and cityCall keeps its earlier value,
        // so no new city markers appear.
        if (areaId != 0) {
            request.addForm("areaId", areaId);
            cityCall = post(request);
        }
    }

    /**
     * 请求全国商品分布
     */
    private Call countryCall;

    /**
     * The only request sent as GET. Its reply is drawn through message 3.
     */
    private void requestCountryCount() {
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/user/findCityCount");
        countryCall = get(request);
    }

    /**
     * 单独走闲鱼详情
     */

    private Call goodsDetailCall;

    /**
     * The bean is kept so that the detail reply can carry it into the dialog.
     */
    private void requestGoodsDetail(StreetGoodsGroom.GoodsDataDtosBean goods) {
        selectedGoods = goods;
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/xy/getXYById");
        request.addForm("Id", goods.id);
        goodsDetailCall = post(request);
    }


    /**
     * 请求用户商品 网络请求
     */
    private Call userGoodsCall;

    private void requestUserGoods(int userId) {
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/user/findGoodsByUser");
        // Sends the tapped id, the viewer's own id (0 when not logged in) and page 1.
        request.addForm("nUserId", userId); // 用户ID
        Logger.info("推荐用户ID:" + userId);
        if (LJApp.currentUser != null) {
            request.addForm("myUserId", LJApp.currentUser.userModel.nId);
        } else {
            request.addForm("myUserId", 0);
        }
        request.addForm("nPage", 1);
        userGoodsCall = post(request);
    }

    /**
     * 新增关注的网络请求
     */
    private Call focusAddCall;

    /**
     * Reads LJApp.currentUser without a null check; the dialog callback only calls this after
     * ensureLoggedIn.
     */
    private void addFocus(String userId) {
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/focus/addFocus");
        request.addForm("nFocusUserId", LJApp.currentUser.userModel.nId);
        request.addForm("nBeFocusUserId", userId);
        focusAddCall = post(request);
    }

    /**
     * 取消关注的网路请求
     */
    private Call focusDeleteCall;

    /**
     * Same form as addFocus, sent to the delete endpoint.
     */
    private void deleteFocus(String userId) {
        AppHttpRequest request = new AppHttpRequest("http://192.168.2.139:8080/neighbour-goods/focus/deleteFocus");
        request.addForm("nFocusUserId", LJApp.currentUser.userModel.nId);
        request.addForm("nBeFocusUserId", userId);
        focusDeleteCall = post(request);
    }

    private Gson gson = new Gson();
    // 城市信息
    private List<CityGoodsGroom> cityGoods = new ArrayList<>();
    // 国家信息
    private List<CityGoodsGroom> countryGoods = new ArrayList<>();


    /**
     * Replies are matched by Call identity. A newer request replaces the field for its kind, so a
     * reply to an older call of that kind matches no branch and is ignored.
     */
    @Override
    public void onResponseParsed(Call call, String response) {
        super.onResponseParsed(call, response);

        if (call == recommendCall) {
            Logger.info("推荐:" + response);
            Type type = new TypeToken<Response<StreetGoodsGroom>>() {
            }.getType();
            final Response<StreetGoodsGroom> result = gson.fromJson(response, type);
            // On status 1 with a goods list, the result is cached for redraws and message 1 draws
            // it.
            if (result.status == 1 && result.data.goodsDataDtos != null) {
                streetGoods = result.data;
                handler.sendEmptyMessage(1);
            }
        } else if (call == cityCall) {
            Logger.info("城市：" + response);
            Type type = new TypeToken<Response<List<CityGoodsGroom>>>() {
            }.getType();
            Response<List<CityGoodsGroom>> result = gson.fromJson(response, type);
            if (result.status == 1 && result.data != null) {
                cityGoods = result.data;
                Message message = new Message();
                message.what = 2;
                message.obj = cityGoods;
                handler.sendMessage(message);
            }
        } else if (call == countryCall) {
            Logger.info("国家:" + response);
            Type type = new TypeToken<Response<List<CityGoodsGroom>>>() {
            }.getType();
            Response<List<CityGoodsGroom>> result = gson.fromJson(response, type);
            if (result.status == 1 && result.data != null) {
                countryGoods = result.data;
                Message message = new Message();
                message.what = 3;
                message.obj = countryGoods;
                handler.sendMessage(message);
            }
        } else if (call == nearbyCall) {
            Logger.info("附近商家:" + response);
            Type type = new TypeToken<Response<NearUser>>() {
            }.getType();
            Response<NearUser> result = gson.fromJson(response, type);
            // Only this branch checks the parsed result for null. On success, message 4 redraws
            // nearby data and chains the recommend request.
            if (result != null && result.status == 1 && result.data != null) {
                nearUser = result.data;
                handler.sendEmptyMessage(4);
            }

        } else if (call == goodsDetailCall) {
            Logger.info("咸鱼:" + response);
            // 显示详情
            Logger.info("咸鱼详情:" + response);
            Type type = new TypeToken<Response<XianYu>>() {
            }.getType();
            Response<XianYu> result = gson.fromJson(response, type);
            if (result.status == 1 && merchantDialog != null) {
                // The parsed detail is given the tapped bean before the dialog binds it.
                result.data.goodsDataDtosBean = selectedGoods;
                merchantDialog.bindData(result.data);
                merchantDialog.show();
            }
        } else if (call == userGoodsCall) {
            // 显示详情
            Logger.info("商品详情" + response);
            Type type = new TypeToken<Response<GoodsInfo>>() {
            }.getType();
            Response<GoodsInfo> result = gson.fromJson(response, type);
            // Stored before the status check, so the focus reply works on the latest payload even
            // when it failed.
            goodsInfo = result.data;
            if (result.status == 1 && merchantDialog != null) {
                merchantDialog.bindData(result.data);
                merchantDialog.show();
            }
        } else if (call == focusAddCall || call == focusDeleteCall) {
            // Only the status field is read from the raw Response.
            Type type = new TypeToken<Response>() {
            }.getType();
            Response result = gson.fromJson(response, type);
            // On success, the follow state flips and is written into the cached payload. The
            // dialog is then rebound to show the new state.
            if (result.status == 1) {
                if (goodsInfo instanceof GoodsInfo) {
                    if (focused) {
                        focused = false;
                        ((GoodsInfo) goodsInfo).userAndGoodsDto.focus = focused;
                        merchantDialog.bindData(goodsInfo);
                    } else {
                        focused = true;
                        ((GoodsInfo) goodsInfo).userAndGoodsDto.focus = focused;
                        merchantDialog.bindData(goodsInfo);
                    }
                }
            }
        }
    }
}
