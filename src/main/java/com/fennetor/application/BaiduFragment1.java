/*
 * Shows a map centred on the device's first location fix and swaps between three marker layers by
 * zoom: a street layer of nearby users, nearby goods and recommended goods, a layer of per-area
 * counts around the current area, and a layer of counts for all areas. A location fix or a marker
 * tap sets currentLatLng and areaId and animates the camera. The zoom-finish listener then picks a
 * layer and sends one request. onResponseParsed matches each reply to its Call field, parses it
 * with Gson and passes the list to the handler, which draws markers. Tapping a marker opens
 * MerchantDialog, whose follow icon sends an add or delete follow request.
 */
package com.fennetor.application;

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
import com.common.lib.DensityUtils;
import com.common.lib.UriCallback;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;

public class BaiduFragment1 extends OkHttpFragment {

    LocationClient locationClient;
    MapView mapView;
    BaiduMap baiduMap;
    /**
     * Which layer is on screen: 1 street, 2 the current area's counts, 3 all areas. The zoom
     * listener and the location receiver set it, and the marker click listener reads it to decide
     * how to treat the tapped marker. It starts at 0, so taps before the first layer is chosen do
     * nothing.
     */
    private int mapLevel ;
    private MyLocationConfiguration.LocationMode locationMode;
    /**
     * Follow state of the dialog's user, taken when the follow icon is tapped. It is flipped only
     * when the add or delete response reports status 1.
     */
    private boolean focus;
    /**
     * The last goods-detail payload. A follow response updates the dialog only while this holds a
     * GoodsInfo.
     */
    private Object currentGoods;
    /**
     * Each Call field is compared by identity in onResponseParsed to tell replies apart. A new
     * request of the same kind overwrites the field, so a reply to the older call matches no
     * branch and is ignored.
     */
    private Call nearbyCall;
    private NearUser nearUser;
    private Call countryCall;
    private Call myCityCall;
    private Call xianYuCall;
    /**
     * The street item tapped before the item request is sent, kept so its data can be attached to
     * the reply.
     */
    private StreetGoodsGroom.GoodsDataDtosBean selectedGoods;
    private Call goodsDetailCall;
    private Call addFocusCall;
    private Call deleteFocusCall;
    private MerchantDialog merchantDialog;

    public LocationReceiver locationReceiver = new LocationReceiver();
    /**
     * The client reports a fix about every 1000 ms until onDestroy. This flag makes only the first
     * non-null fix move the map and load the street layer.
     */
    boolean needsLocate = true;
    private TextView loginText;
    private ImageView hotImage;
    private RelativeLayout sendLayout;
    private ImageView locationImage;
    private ImageView refreshImage;
    private LinearLayout loginLayout;
    /**
     * Null until the first fix. It is the query point for nearby requests and the centre that
     * street markers are scattered around.
     */
    private LatLng currentLatLng = null;
    /**
     * Sent with nearby and area-count requests. It is replaced by the city-name lookup on the
     * first fix (0 when no name matches) and by moveToArea on a tap.
     */
    private int areaId = 2237;

    /**
     * The three flags below are one-shot gates for the zoom listener: nearbyEnabled allows the
     * street load, countryMode the area-count load and cityPending the all-areas load. Each branch
     * clears its own gate and reopens others, so panning at the same zoom sends nothing. For
     * example, after a street load the flags are false/true/true; zooming to 12 gives
     * true/false/true; zooming to 9 gives true/true/false, so a return to 17 reloads the street
     * layer.
     */
    private boolean nearbyEnabled = true;

    private boolean countryMode = false;

    private boolean cityPending = false;

    /**
     * Positions given to street markers in this load. avoidOverlap checks new random points
     * against it; it is emptied on a street reload and in onDestroy.
     */
    private List<LatLng> markerPositions = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // Inflated with a null parent; the view is returned and the fragment machinery attaches
        // it.
        View view = layoutInflater.inflate(R.layout.location_activity, null);

        mapView = (MapView) view.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        locationClient = new LocationClient(getContext());
        locationClient.registerLocationListener(locationReceiver);

        // The dialog reports views through this callback; only the follow icon is handled. The
        // args bundle carries the user id as an int under "ID" and the current follow state under
        // "FOCUS".
        merchantDialog = new MerchantDialog(getContext(), new ViewReadyListener() {
            @Override
            public void onViewReady(View root, Bundle args) {
                switch (root.getId()) {
                    case R.id.focusIv:
                        args.getString("ID");
                        // Nothing is sent unless the login check passes, so the follow requests
                        // can read the current user's id.
                        if (LJApp.ensureLoggedIn(getContext())) {
                            boolean attentionStatus = args.getBoolean("FOCUS");
                            String id = String.valueOf(args.getInt("ID"));
                            focus = attentionStatus;
                            // A user already followed gets a delete request and any other gets an
                            // add request; focus keeps the pre-tap state for the response handler
                            // to flip.
                            if (attentionStatus) {
                                deleteFocus(id);
                            } else {
                                addFocus(id);
                            }
                        }
                        break;
                }
            }
        });

        UiSettings uiSettings = baiduMap.getUiSettings();
        // Tilt and rotation gestures are off, so only pan and zoom change the camera and drive the
        // zoom listener.
        uiSettings.setOverlookingGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);

        locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(locationMode, true, null));

        // The zoom listener is registered before the location client starts, so the animation
        // started by the first fix reaches it.
        setupMapListeners();
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        //设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        // bd09ll is the coordinate system the map uses, so a fix's latitude and longitude go into
        // LatLng without conversion.
        option.setCoorType("bd09ll");
        //设置发起定位请求的间隔时间为 1000ms
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        loginText = (TextView) view.findViewById(R.id.loginTv);
        hotImage = (ImageView) view.findViewById(R.id.hotIv);
        sendLayout = (RelativeLayout) view.findViewById(R.id.sendLayout);
        locationImage = (ImageView) view.findViewById(R.id.locationIv);
        refreshImage = (ImageView) view.findViewById(R.id.refreshIv);
        loginLayout = (LinearLayout) view.findViewById(R.id.loginLayout);

        locationImage.setOnClickListener(clickListener);
        refreshImage.setOnClickListener(clickListener);
        hotImage.setOnClickListener(clickListener);
        sendLayout.setOnClickListener(clickListener);
        loginText.setOnClickListener(clickListener);
    }

    private void setupMapListeners() {

        // Every marker carries a Bundle whose "info" entry is the object it was drawn from. The
        // meaning of that object depends on mapLevel.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle bundle = marker.getExtraInfo();

                switch (mapLevel) {
                    case 1://街道
                        Serializable item = bundle.getSerializable("info");

                        // At street level three payload types arrive. Recommended goods branch on
                        // goodstypeId (0 asks for a XianYu record, 1 for the user's goods, other
                        // values do nothing), nearby users ask for their goods by nId, and nearby
                        // goods are only logged.
                        if (item instanceof StreetGoodsGroom.GoodsDataDtosBean) {
                            StreetGoodsGroom.GoodsDataDtosBean streetInfo = (StreetGoodsGroom.GoodsDataDtosBean) item;
                            if (streetInfo.goodstypeId == 0) {
                                Logger.info("咸鱼用户");
                                requestXianYu(streetInfo);
                            } else if (streetInfo.goodstypeId == 1) {
                                Logger.info("推荐用户");
                                requestUserGoods(streetInfo.id);
                            }
                        } else if (item instanceof NearUser.UserDtosBean) {
                            Logger.info("附近用户");
                            requestUserGoods(((NearUser.UserDtosBean) item).nId);

                        } else if (item instanceof NearUser.GoodsDataDtosBean) {
                            Logger.info("附近商品");
                        }

                        break;
                    case 2://城市
                        Logger.info("点击城市");
                        // Tapping an area-count marker zooms to 17 on its centre. Reopening
                        // nearbyEnabled lets the finish listener load the street layer there;
                        // areaId is left unchanged.
                        moveToCity(17f, bundle);
                        nearbyEnabled = true;
                        break;
                    case 3://国家
                        Logger.info("点击国家");
                        // Tapping an all-areas marker zooms to 13. Setting countryMode lets the
                        // finish listener, on reaching 13, load counts for the areaId that
                        // moveToArea stores.
                        countryMode = true;
                        moveToArea(13f, bundle);
                        break;
                }

                // Returning true consumes the tap.
                return true;
            }
        });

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

                // Thresholds: 17 and above is street level, above 10 up to 13 is area counts, 10
                // and below is all areas. Between 13 and 17, for example at 15, no branch runs and
                // the current markers stay.
                float level = mapStatus.zoom;

                if (level >= 17) {
                    if (nearbyEnabled) {
                        // Overlays and recorded positions are cleared before the new request, so
                        // the new markers' offsets are checked only against this load.
                        baiduMap.clear();
                        markerPositions.clear();
                        nearbyEnabled = false;
                        countryMode = true;
                        cityPending = true;
                        mapLevel = 1;
                        requestNearby();
                    }
                } else if (level <= 13 && level > 10) {
                    if (countryMode) {
                        baiduMap.clear();
                        countryMode = false;
                        nearbyEnabled = true;
                        cityPending = true;
                        mapLevel = 2;
                        requestMyCityCount();
                    }
                } else if (level <= 10 && cityPending) {
                    baiduMap.clear();
                    cityPending = false;
                    countryMode = true;
                    mapLevel = 3;
                    requestCountry();
                }
            }
        });
    }

    /**
     * Centres on the tapped area's "lon,lat" centre and animates to the given zoom. The finish
     * listener loads the layer once the animation ends.
     */
    private void moveToCity(float zoomLevel, Bundle info) {
        CityGoodsGroom cityInfo = (CityGoodsGroom) info.getSerializable("info");
        currentLatLng = parseLatLng(cityInfo.center);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(currentLatLng).zoom(zoomLevel);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Also stores the tapped area's id, so the area-count request that follows uses it instead of
     * the located city.
     */
    private void moveToArea(float zoomLevel, Bundle info) {
        CityGoodsGroom cityInfo = (CityGoodsGroom) info.getSerializable("info");
        areaId = cityInfo.areaId;
        currentLatLng = parseLatLng(cityInfo.center);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(currentLatLng).zoom(zoomLevel);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.locationIv:
                    // Recentres on currentLatLng at zoom 17. After a marker tap this is the tapped
                    // centre, not the device position. A street reload follows only if
                    // nearbyEnabled is open.
                    MapStatus.Builder builder = new MapStatus.Builder();
                    builder.target(currentLatLng).zoom(17f);
                    baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                    break;
                case R.id.refreshIv:
                    // Sends a nearby request without touching the gates; the reply path clears the
                    // map itself before drawing.
                    requestNearby();
                    break;
                case R.id.loginTv:
                    LJApp.ensureLoggedIn(getContext());
                    break;


            }
        }
    };


    /**
     * Receives fixes from the location client. Only the first usable one is acted on, and it
     * performs the same work as the street branch of the zoom listener.
     */
    public class LocationReceiver implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {

            // mapView is nulled in onDestroy, so fixes arriving after that are dropped here.
            if (bdLocation == null || mapView == null) {
                return;
            }

            if (needsLocate) {
                needsLocate = false;
                currentLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
                String areaName = bdLocation.getCity();
                // City names are matched exactly against the bundled city.json; an unmatched or
                // null name gives 0.
                areaId = getAreaId(areaName);


                MapStatus.Builder builder = new MapStatus.Builder();

                builder.target(currentLatLng).zoom(17f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                mapView.setVisibility(View.VISIBLE);

                if (currentLatLng != null && !TextUtils.isEmpty(areaName)) {

                    // Clearing nearbyEnabled stops the finish listener from sending a second
                    // nearby request when the animation to 17 ends, and a later zoom-out loads
                    // the city and country views as after the street branch. If the city name is
                    // empty, this block is skipped and that listener makes the request instead.
                    mapLevel = 1;
                    nearbyEnabled = false;
                    countryMode = true;
                    cityPending = true;

                    requestNearby();
                }
            }

        }

    }

    @Override
    public void onPause() {
        // The map view gets the fragment's pause, resume and destroy events, as the map SDK
        // requires.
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
        // The client is stopped first so no further fixes arrive while the map is torn down.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();

        mapView = null;

        markerPositions.clear();
        super.onDestroy();
    }

    /**
     * Parses the bundled city.json with Gson on every call and scans the area list in order. It
     * returns the first exact name match, or 0 when none matches; a null name never matches, since
     * String.equals(null) is false.
     */
    private int getAreaId(String name) {
        Type type = new TypeToken<City>() {
        }.getType();
        String areaJson = DensityUtils.readAssetFile("city.json", getContext());
        City city = gson.fromJson(areaJson, type);
        for (City.AreaModelsBean area : city.areaModels) {
            if (area.areaName.equals(name)) {
                return area.areaId;
            }
        }
        return 0;
    }

    /**
     * Each recommended item gets a random point near currentLatLng, not its own location. The
     * point is recorded at once, but the marker is added only when the avatar loads; a failed load
     * adds no marker, though the point stays recorded.
     */
    private void addGoodsMarkers(List<StreetGoodsGroom.GoodsDataDtosBean> list) {
        for (final StreetGoodsGroom.GoodsDataDtosBean item : list) {
            final View itemView = View.inflate(getContext(), R.layout.item_map_mark, null);
            final SimpleDraweeView markImage = (SimpleDraweeView) itemView.findViewById(R.id.markIv);

            LatLng position = avoidOverlap(currentLatLng);
            final OverlayOptions options = new MarkerOptions().position(position);
            markerPositions.add(position);
            FrescoBitmapLoader.getInstance().loadBitmap(item.userpic, true, new UriCallback<Bitmap>() {
                @Override
                public void onStart(Uri uri) {

                }

                @Override
                public void onSuccess(Uri uri, Bitmap result) {
                    // The avatar must be set before the view is snapshotted by fromView, or the
                    // icon would show the layout without the image.
                    markImage.setImageBitmap(result);
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(itemView);
                    ((MarkerOptions) options).icon(descriptor);
                    Marker mapMarker = (Marker) baiduMap.addOverlay(options);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", item);
                    mapMarker.setExtraInfo(bundle);
                }

                @Override
                public void onError(Uri uri, Throwable cause) {

                }
            });
        }
    }

    /**
     * Same scheme as the recommended goods, using each nearby user's nLogo as the avatar and a
     * random point near currentLatLng.
     */
    private void addUserMarkers(List<NearUser.UserDtosBean> list) {
        for (final NearUser.UserDtosBean item : list) {
            final View itemView = View.inflate(getContext(), R.layout.item_map_mark, null);
            final SimpleDraweeView markImage = (SimpleDraweeView) itemView.findViewById(R.id.markIv);

            LatLng position = avoidOverlap(currentLatLng);
            final OverlayOptions options = new MarkerOptions().position(position);
            markerPositions.add(position);
            FrescoBitmapLoader.getInstance().loadBitmap(item.nLogo, true, new UriCallback<Bitmap>() {
                @Override
                public void onStart(Uri uri) {

                }

                @Override
                public void onSuccess(Uri uri, Bitmap result) {
                    markImage.setImageBitmap(result);

                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(itemView);
                    ((MarkerOptions) options).icon(descriptor);
                    Marker mapMarker = (Marker) baiduMap.addOverlay(options);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", item);
                    mapMarker.setExtraInfo(bundle);
                }

                @Override
                public void onError(Uri uri, Throwable cause) {

                }
            });
        }
    }

    /**
     * Unlike the two marker builders above, this one places each nearby goods item at its own
     * goodsCenter. Items at identical coordinates therefore overlap, though the position is still
     * recorded.
     */
    private void addNearGoodsMarkers(List<NearUser.GoodsDataDtosBean> list) {
        for (final NearUser.GoodsDataDtosBean item : list) {
            LatLng position = parseLatLng(item.goodsCenter);
            final OverlayOptions options = new MarkerOptions().position(position);
            markerPositions.add(position);
            final View itemView = View.inflate(getContext(), R.layout.item_map_mark, null);
            final SimpleDraweeView markImage = (SimpleDraweeView) itemView.findViewById(R.id.markIv);
            FrescoBitmapLoader.getInstance().loadBitmap(item.userpic, true, new UriCallback<Bitmap>() {
                @Override
                public void onStart(Uri uri) {

                }

                @Override
                public void onSuccess(Uri uri, Bitmap result) {
                    markImage.setImageBitmap(result);
                    BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(itemView);
                    ((MarkerOptions) options).icon(descriptor);
                    Marker mapMarker = (Marker) baiduMap.addOverlay(options);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", item);
                    mapMarker.setExtraInfo(bundle);
                }

                @Override
                public void onError(Uri uri, Throwable cause) {

                }
            });
        }
    }

    /**
     * One inflated view is reused for all markers. Its texts are set per item and snapshotted
     * immediately, so each descriptor holds that item's values; the snapshot must follow the
     * setText calls.
     */
    private void showCityMarkers(List<CityGoodsGroom> markDatas) {
        baiduMap.clear();
        final View view = View.inflate(getContext(), R.layout.item_city_mark, null);
        TextView areaNameTv = (TextView) view.findViewById(R.id.cityNameTv);
        TextView areaNumberTv = (TextView) view.findViewById(R.id.cityNumberTv);
        for (CityGoodsGroom markData : markDatas) {
            areaNameTv.setText(markData.areaName);
            areaNumberTv.setText("" + markData.cityUserNum);
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(view);
            LatLng position = parseLatLng(markData.center);
            // zIndex 6 keeps area-count markers above overlays with a lower z-index.
            OverlayOptions options = new MarkerOptions().position(position).icon(descriptor).zIndex(6);
            Marker mapMarker = (Marker) baiduMap.addOverlay(options);
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", markData);
            mapMarker.setExtraInfo(bundle);
        }

    }

    /**
     * Expects "longitude,latitude". For example, "120.5,30.25" yields lon "120.5" and lat "30.25",
     * giving LatLng(30.25, 120.5). With no comma, indexOf returns -1 and substring throws;
     * non-numeric parts make Double.valueOf throw NumberFormatException.
     */
    private LatLng parseLatLng(String center) {

        String lon = center.substring(0, center.indexOf(","));
        String lat = center.substring(center.indexOf(",") + 1);

        return new LatLng(Double.valueOf(lat), Double.valueOf(lon));
    }

    /**
     * Draws a random point around the goal and draws again, recursively, while it exactly equals a
     * recorded position. Exact double equality makes a repeat rare, so usually one draw is enough.
     */
    public LatLng avoidOverlap(LatLng goalCoord) {
        LatLng goal = randomOffset(goalCoord);
        for (LatLng elem : markerPositions) {
            if (elem.longitude == goal.longitude && elem.latitude == goal.latitude) {
                return avoidOverlap(goalCoord);
            }
        }
        return goal;
    }

    /**
     * Picks a point uniformly inside a disc of radius 0.007 degrees. The square root of a uniform
     * value spreads points evenly by area. t runs over [0, 360) in steps of 0.0001 and sin/cos
     * read it as radians, wrapping the circle many times. For example, random value 0.25 gives w =
     * 0.0035, and t = 0 gives a point 0.0035 degrees east.
     */
    public LatLng randomOffset(LatLng startPoint) {
        Random random = new Random();
        double y0 = startPoint.latitude;
        double x0 = startPoint.longitude;

        double w = 0.007 * Math.sqrt(Math.random());
        double t = random.nextInt(3600000) * 0.0001;

        double y = Math.sin(t) * w;
        double x = Math.cos(t) * w;

        return new LatLng(y0 + y, x + x0);
    }

    /**
     * One Gson instance is shared by the area lookup and all response parsing.
     */
    private Gson gson = new Gson();
    private StreetGoodsGroom recommendGoods = null;
    private Call recommendCall;
    private List<CityGoodsGroom> cityGroups = new ArrayList<>();
    private List<CityGoodsGroom> countryGroups = new ArrayList<>();

    /**
     * 获取热门商品、热门商家
     */
    private void requestRecommend() {
        // Always asks with nUserId 0. It is sent after each nearby reply is drawn, so recommended
        // markers are added on top of the nearby layer.
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.10:8080/neighbour-goods/goods/groom");
        request.addForm("nUserId", 0);
        recommendCall = post(request);
    }

    /**
     * 获取附近商家
     */
    private void requestNearby() {
        // This needs currentLatLng, which is set by the first location fix or by tapping a city or
        // area; before that it sends nothing.
        if (currentLatLng == null) {
            return;
        }
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.10:8080/neighbour-goods/user/findNearbyUser");
        // The query point is currentLatLng plus the current areaId.
        request.addForm("nUserLongitude", currentLatLng.longitude);
        request.addForm("nUserLatitude", currentLatLng.latitude);
        request.addForm("areaId", areaId);
        nearbyCall = post(request);
    }

    /**
     * 获取所在城市统计
     */
    private void requestMyCityCount() {
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.10:8080/neighbour-goods/user/findMyCityCount");
        // With areaId 0 nothing is sent, so zooming into the area range leaves the already-cleared
        // map empty.
        if (areaId != 0) {
            request.addForm("areaId", areaId);
            myCityCall = post(request);
        }
    }

    private void requestCountry() {
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.10:8080/neighbour-goods/user/findCityCount");
        // A GET with no parameters, unlike the other requests, which are POSTs.
        countryCall = get(request);
    }

    private void requestXianYu(StreetGoodsGroom.GoodsDataDtosBean streetInfo) {
        // Stored before sending so the reply handler can attach this item to the XianYu data.
        selectedGoods = streetInfo;
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.10:8080/neighbour-goods/xy/getXYById");
        request.addForm("Id", streetInfo.id);
        xianYuCall = post(request);
    }

    private void requestUserGoods(int id) {
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.10:8080/neighbour-goods/user/findGoodsByUser");
        request.addForm("nUserId", id);
        Logger.info("推荐用户ID:" + id);
        // A signed-in user's id goes as myUserId and 0 otherwise; only page 1 is requested.
        if (LJApp.currentUser != null) {
            request.addForm("myUserId", LJApp.currentUser.userModel.nId);
        } else {
            request.addForm("myUserId", 0);
        }
        request.addForm("nPage", 1);
        goodsDetailCall = post(request);
    }

    private void addFocus(String id) {
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.10:8080/neighbour-goods/focus/addFocus");
        // Reads the current user's id without a null check; its only caller runs after the login
        // check passes.
        request.addForm("nFocusUserId", LJApp.currentUser.userModel.nId);
        request.addForm("nBeFocusUserId", id);
        addFocusCall = post(request);
    }

    private void deleteFocus(String id) {
        AppHttpRequest request = new AppHttpRequest("http://203.0.113.10:8080/neighbour-goods/focus/deleteFocus");
        request.addForm("nFocusUserId", LJApp.currentUser.userModel.nId);
        request.addForm("nBeFocusUserId", id);
        deleteFocusCall = post(request);
    }

    /**
     * Replies are matched by Call identity. The marker layers are drawn by posting Messages with
     * what codes 1 to 4 to the handler, while dialog replies bind and show the dialog directly.
     */
    @Override
    public void onResponseParsed(Call call, String result) {
        super.onResponseParsed(call, result);
        Type type;
        if (call == recommendCall) {
            Logger.info("推荐:" + result);
            type = new TypeToken<Response<StreetGoodsGroom>>() {
            }.getType();
            Response<StreetGoodsGroom> response = gson.fromJson(result, type);
            // A reply is used only when status is 1 and its list is non-null; otherwise the
            // current markers stay.
            if (response.status == 1 && response.data.goodsDataDtos != null) {
                recommendGoods = response.data;
                Message message = new Message();
                message.what = 1;
                message.obj = recommendGoods.goodsDataDtos;
                handler.sendMessage(message);
            }
        } else if (call == myCityCall) {
            Logger.info("城市：" + result);
            type = new TypeToken<Response<List<CityGoodsGroom>>>() {
            }.getType();
            Response<List<CityGoodsGroom>> response = gson.fromJson(result, type);
            if (response.status == 1 && response.data != null) {

                cityGroups = response.data;

                Message message = new Message();
                message.what = 2;
                message.obj = cityGroups;
                handler.sendMessage(message);
            }

        } else if (call == countryCall) {
            Logger.info("国家:" + result);
            type = new TypeToken<Response<List<CityGoodsGroom>>>() {
            }.getType();

            Response<List<CityGoodsGroom>> response = gson.fromJson(result, type);
            if (response.status == 1 && response.data != null) {
                countryGroups = response.data;
                Message message = new Message();
                message.what = 3;
                message.obj = countryGroups;
                handler.sendMessage(message);
            }

        } else if (call == nearbyCall) {
            Logger.info("附近商家:" + result);
            type = new TypeToken<Response<NearUser>>() {
            }.getType();
            Response<NearUser> response = gson.fromJson(result, type);
            // Only this branch also checks the parsed response itself for null.
            if (response != null && response.status == 1 && response.data != null) {
                nearUser = response.data;
                Message message = new Message();
                message.what = 4;
                message.obj = nearUser;
                handler.sendMessage(message);
            }

        } else if (call == xianYuCall) {
            Logger.info("咸鱼:" + result);
            Logger.info("咸鱼详情:" + result);
            type = new TypeToken<Response<XianYu>>() {
            }.getType();
            Response<XianYu> response = gson.fromJson(result, type);
            if (response.status == 1 && merchantDialog != null) {
                // The tapped street item is attached to the fetched record before binding, so the
                // dialog gets both.
                response.data.goodsDataDtosBean = selectedGoods;
                merchantDialog.bindData(response.data);
                merchantDialog.show();
            }

        } else if (call == goodsDetailCall) {
            Logger.info("商品详情" + result);
            type = new TypeToken<Response<GoodsInfo>>() {
            }.getType();
            Response<GoodsInfo> response = gson.fromJson(result, type);
            // Stored before the status check, so even a failed reply replaces the previous goods.
            currentGoods = response.data;
            if (response.status == 1 && merchantDialog != null) {
                merchantDialog.bindData(response.data);
                merchantDialog.show();
            }

        } else if (call == addFocusCall || call == deleteFocusCall) {
            type = new TypeToken<Response>() {
            }.getType();
            Response response = gson.fromJson(result, type);
            // Both sub-branches invert focus, write it into userAndGoodsDto and rebind. For
            // example, focus true means a delete was sent; success sets it false and the dialog
            // redraws as not followed.
            if (response.status == 1 && currentGoods instanceof GoodsInfo) {
                if (focus) {
                    focus = false;
                    ((GoodsInfo) currentGoods).userAndGoodsDto.focus = focus;
                    merchantDialog.bindData(currentGoods);
                } else {
                    focus = true;
                    ((GoodsInfo) currentGoods).userAndGoodsDto.focus = focus;
                    merchantDialog.bindData(currentGoods);
                }

            }

        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Marker drawing runs there, whichever thread delivered the reply.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1://推荐商品
                    List<StreetGoodsGroom.GoodsDataDtosBean> list = (List<StreetGoodsGroom.GoodsDataDtosBean>) msg.obj;
                    addGoodsMarkers(list);
                    break;
                case 2://本城市
                    List<CityGoodsGroom> cityGroups = (List<CityGoodsGroom>) msg.obj;
                    showCityMarkers(cityGroups);
                    break;
                case 3://国家
                    List<CityGoodsGroom> countryGroups = (List<CityGoodsGroom>) msg.obj;
                    showCityMarkers(countryGroups);
                    break;
                case 4://附近商品、商家
                    // Clearing here makes a refresh replace the street layer rather than stack on
                    // it. Recommended markers from the follow-up request are then added on top
                    // without another clear.
                    baiduMap.clear();
                    NearUser nearUser = (NearUser) msg.obj;
                    if (nearUser.userDtos != null && nearUser.userDtos.size() > 0) {
                        addUserMarkers(nearUser.userDtos);
                    }

                    if (nearUser.goodsDataDtos != null && nearUser.goodsDataDtos.size() > 0) {
                        addNearGoodsMarkers(nearUser.goodsDataDtos);
                    }
                    requestRecommend();
                    break;

            }
        }
    };


}
