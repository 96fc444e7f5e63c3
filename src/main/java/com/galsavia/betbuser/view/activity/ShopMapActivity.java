/*
 * Shows a map with the user's position and a driving route from there to a shop whose coordinates
 * arrive as intent extras. initData sets up the map and turns on the location layer, which calls
 * activate to create a location client. It then issues one asynchronous drive query, whose answer
 * comes back through onDriveRouteSearched; that method draws the first path and picks a zoom level
 * from the straight-line distance. Location fixes arrive in onLocationChanged, are passed on to
 * the map's blue dot and are written into startPoint in place. The MapView lifecycle calls are
 * forwarded from the matching activity callbacks, and onDestroy tears down the location client
 * before the map.
 */
package com.galsavia.betbuser.view.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.galsavia.betbuser.R;
import com.galsavia.betbuser.amap.Location;
import com.galsavia.betbuser.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

/**
 * Acts as the map's location source, its own location listener and its own route search listener,
 * so all three sets of callbacks work on this activity's fields.
 */
public class ShopMapActivity extends BaseSwipeBackActivity implements LocationSource,
        AMapLocationListener, RouteSearch.OnRouteSearchListener {
    @BindView(id = R.id.map)
    private MapView mapView;
    //AMap是地图对象
    private AMap aMap;
    private Context mContext;

    /**
     * Set by the map in activate and cleared in deactivate; a non-null value means the location
     * layer is on and wants fixes.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created lazily in activate, then destroyed and nulled in deactivate, so at most one client
     * exists at a time.
     */
    private AMapLocationClient mLocationClient;

    private RouteSearch routeSearch;
    /**
     * Holds the last successful drive result; it is only assigned when the result has at least one
     * path.
     */
    private DriveRouteResult driveRouteResult;// 驾车模式查询结果
    // 起点
    private LatLonPoint startPoint;
    // 终点
    private LatLonPoint endPoint;
    /**
     * Passed as the drive mode argument of every query; 0 is the only value used in this class.
     */
    private int drivingMode = 0;// 驾车模式
    /**
     * Stays empty in this class, so drive queries are sent without waypoints.
     */
    private List<LatLonPoint> passedByPoints = new ArrayList<>();

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_shopmap);
        mContext = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The MapView needs the saved-state bundle so it can restore itself; the other lifecycle
        // forwards below keep it in step with the activity.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
    }

    @Override
    public void initData() {
        super.initData();
        //显示地图
        aMap = mapView.getMap();
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);//设置能否进行缩放API
        mUiSettings.setScaleControlsEnabled(true);
        // The initial start comes from the app's Location singleton; this same object is later
        // overwritten in place by each successful fix.
        startPoint = new LatLonPoint(Location.getInstance(mContext).getCurrentLocation().latitude,
                Location.getInstance(mContext).getCurrentLocation().longitude);
        // Falls back to fixed coordinates when the shop extras are missing; the longitude key is
        // "shopLog".
        endPoint = new LatLonPoint(getIntent().getDoubleExtra("shopLat", 24.49294814), getIntent().getDoubleExtra("shopLog", 118.19386303));
        //自定义显示个人定位icon
        setMyLocationStyle();
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setLocationSource(this);// 设置定位监听
        // Enabling the layer makes the map call activate, which starts location updates.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        //               初始化路程规划对象，并设置监听接口

        routeSearch = new RouteSearch(this);
        // The listener must be set before the query on the next line, since results come back only
        // through it.
        routeSearch.setRouteSearchListener(this);
        // Uses the start point as known now; later fixes do not start a new search.
        searchRouteResult(startPoint, endPoint);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarded so the MapView can save its own state into the same bundle.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and destroys the location client the location layer started.
        deactivate();
        // deactivate runs first so the location client is stopped and released before the map is
        // destroyed; it also copes with a client the map has already cleared.
        mapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void initWidget() {
        super.initWidget();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Clicks are debounced; with no cases in the switch, no view id triggers an action here.
        if (!ViewUtil.isFastDoubleClick()) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    }

    private void setMyLocationStyle()
    {
        // Replaces the default blue dot with the app's own icon centred on the fix, and hides the
        // accuracy circle by making its stroke and fill transparent and its stroke zero width.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_amap_location));
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.anchor(0.5f,0.5f);//设置定位蓝点的Anchor，参数＜0，0 或者 ＞1，1时，不改变定位蓝点的状态
        myLocationStyle.strokeWidth(0);
        aMap.setMyLocationStyle(myLocationStyle);
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The listener is replaced on every call, but the client is only built while the field is
        // null.
        mListener = onLocationChangedListener;
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(getApplicationContext());
            // Only the location mode is set; the other options keep the SDK defaults.
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            //设置定位监听
            mLocationClient.setLocationListener(this);
            //设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            //设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            // 此方法为每隔固定时间会发起一次定位请求，为了减少电量消耗或网络流量消耗，
            // 注意设置合适的定位时间的间隔（最小间隔支持为1000ms），并且在合适时间调用stopLocation()方法来取消定位请求
            // 在定位结束后，在合适的生命周期调用onDestroy()方法
            // 在单次定位情况下，定位无论成功与否，都无需调用stopLocation()方法移除请求，定位sdk内部会移除
            mLocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Clearing the listener first means any fix that still arrives is ignored by
        // onLocationChanged.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        // Nulling lets a later activate build a fresh client, and a second deactivate call skips
        // the stop and destroy.
        mLocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Fixes are dropped while the layer is off, that is while mListener is null.
        if (mListener != null && aMapLocation != null) {
            // An error code of 0 marks a successful fix; any other code is only printed together
            // with its info text.
            if (aMapLocation != null
                    && aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点

                // Because the shared startPoint is changed rather than replaced, the distance
                // check in onDriveRouteSearched sees the latest fix if one arrived before the
                // route result.
                startPoint.setLatitude(aMapLocation.getLatitude());
                startPoint.setLongitude(aMapLocation.getLongitude());
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                System.out.println(errText);
            }
        }
    }

    /**
     * The parameters shadow the fields of the same name; the query is built from whatever points
     * are passed in.
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, drivingMode, passedByPoints, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        // Returns at once; the result is delivered to onDriveRouteSearched through the listener
        // set in initData.
        routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }

    /**
     * Only drive queries are issued here, so the bus, walk and ride callbacks have nothing to
     * handle.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // 1000 表示查询成功
        if (rCode == 1000) {
            // A success code with a null or empty path list leaves the map untouched and shows no
            // message.
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    driveRouteResult = result;
                    // Only the first path is drawn, even when the result holds several.
                    final DrivePath drivePath = driveRouteResult.getPaths().get(0);
                    // Clears all overlays, including a shop marker added by an earlier failed
                    // search.
                    aMap.clear();// 清理地图上的所有覆盖物
                    final DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, aMap, drivePath, driveRouteResult.getStartPos(), driveRouteResult.getTargetPos());
                    drivingRouteOverlay.setNodeIconVisibility(false);// 设置节点marker是否显示
                    // Removing before adding keeps this overlay's items from being drawn twice.
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    // zoomToSpan fits the route to the view; the zoom chosen below then replaces
                    // only the zoom level.
                    drivingRouteOverlay.zoomToSpan();
                    // Straight-line distance in metres between the start and the shop, not the
                    // length of the route.
                    float distance = AMapUtils.calculateLineDistance(new LatLng(startPoint.getLatitude(), startPoint.getLongitude()), new LatLng(endPoint.getLatitude(), endPoint.getLongitude()));
                    // Each distance band maps to one zoom level, with larger distances giving
                    // smaller levels: 30 m gives 20, 1,800 m falls in (1,000, 2,500] and gives 15,
                    // and 300,000 m gives 7.
                    if (distance <= 50.0f) {
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(20));
                    } else if (distance > 50.0f && distance <= 100.0f) {
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
                    } else if (distance > 100.0f && distance <= 250.0f) {
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
                    } else if (distance > 250.0f && distance <= 500.0f) {
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
                    } else if (distance > 500.0f && distance <= 1000.0f) {
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                    } else if (distance > 1000.0f && distance <= 2500.0f) {
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(15));
                    } else if (distance > 2500.0f && distance <= 5000.0f) {
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
                    } else if (distance > 5000.0f && distance <= 10000.0f) {
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(13));
                    } else if (distance > 10000.0f && distance <= 25000.0f) {
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
                    } else if (distance > 25000.0f && distance <= 50000.0f) {
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
                    } else if (distance > 50000.0f && distance <= 100000.0f) {
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(10));
                    } else if (distance > 100000.0f && distance <= 150000.0f) {
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(9));
                    } else if (distance > 150000.0f && distance <= 250000.0f) {
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(8));
                    } else if (distance > 250000.0f && distance <= 500000.0f) {
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(7));
                    } else if (distance > 500000.0f && distance <= 1000000.0f) {
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(6));
                    } else if (distance > 1000000.0f && distance <= 5000000.0f) {
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(5));
                    } else {
                        // Reached only above 5,000,000 m, where the zoom goes back to 16 instead
                        // of continuing to shrink.
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
                    }
                }
            }
        } else {
            // Any code other than 1000 still marks the shop with its own icon so the destination
            // is visible, then shows the navigation error toast.
            aMap.addMarker(new MarkerOptions().position(new LatLng(endPoint.getLatitude(), endPoint.getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_shop_location))));
            ViewUtil.showToast(mContext, getString(R.string.navigation_error));
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }
}
