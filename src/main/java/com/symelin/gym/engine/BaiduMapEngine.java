/*
 * Drives a Baidu MapView: it sets up the map, shows the user's position from the application's
 * shared location client, draws markers and info windows, plans driving routes and opens Baidu
 * navigation. The constructor registers a location listener, but fixes arrive only after
 * startLocation starts the client, which first asks for any missing permissions. The first usable
 * fix goes to the OnMapInitListener and centres the map, and every usable fix updates the static
 * currentLL that routePlan and toNavigation start from. Route results arrive asynchronously in
 * onGetDrivingRouteResult, and destroy undoes the listener and the search.
 */
package com.symelin.gym.engine;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviParaOption;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.symelin.gym.base.BaseActivity;
import com.symelin.gym.base.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapEngine implements OnGetRoutePlanResultListener {
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private List<Marker> markers;
    private LatLng moveLL;
    /**
     * Location of the first usable fix, the one handed to locateOver.
     */
    private LatLng initLL;
    private MyApplication myApplication;
    /**
     * Set after the first usable fix so the map is centred on the user only once; later fixes just
     * move the location dot.
     */
    private boolean hasFocus = false;
    private OnMapStatusChangeListener onMapStatusChangeListener;
    private OnMapInitListener mapInitListener;
    private RoutePlanSearch mSearch=null;
    private DrivingRouteOverlay routeOverlay;
    private BDLocationListener locationListener;
    /**
     * Static, so it is shared by all engines. It stays null until the first location fix, and
     * toNavigation and routePlan read it as the start point.
     */
    private static LatLng currentLL;
    /**
     * True until the first usable fix, and it guards the single call to locateOver.
     */
    private boolean isFirst=true;
    private static final String TAG = "location";
    /**
     * Static and overwritten by every constructor, so toNavigation and requestPermission use the
     * context of the engine built last. requestPermission casts it to BaseActivity, so it must be
     * one.
     */
    private static Context mContext;
    private static final int MAX_RADIUS = 100;
    /**
     * Request code for the permission dialog; the activity's onRequestPermissionsResult gets it
     * back and can call startLocation again after a grant.
     */
    public static final int REQUEST_LOCATION_PERMISSION = 9005;
    /**
     * The same five permissions that checkPermission tests; the two lists must change together.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * The application context must be a MyApplication, whose mLocationClient gets this engine's
     * listener. The map is configured here, before any marker or listener setter can run.
     */
    public BaiduMapEngine(MapView mMapView, Context context) {
        this.mMapView = mMapView;
        mContext = context;
        myApplication = (MyApplication) context.getApplicationContext();
        markers = new ArrayList<>();
        loadDefaultConfig(mMapView);
    }

    /**
     * mBaiduMap is assigned before locationMove and addMapChangeListener, because the listeners
     * they register use it.
     */
    private void loadDefaultConfig(MapView mapView) {
        //设置地图默认状态-无缩放按钮,无比例尺
        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        mBaiduMap = mapView.getMap();
        //加载时地图缩放
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomBy(4));
        //使用普通地图
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        //路线规划
        mSearch = RoutePlanSearch.newInstance();
        // Results of drivingSearch come back to this engine's onGetDrivingRouteResult.
        mSearch.setOnGetRoutePlanResultListener(this);
        //开启定位
        mBaiduMap.setMyLocationEnabled(true);
        //使用默认定位图标
        MyLocationConfiguration configuration = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, false, null);
        mBaiduMap.setMyLocationConfiguration(configuration);

        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map closes the info window opened by showWindow.
                mBaiduMap.hideInfoWindow();
            }
            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        locationMove();
        addMapChangeListener();
    }


    /**
     * Static, so it can be called without an engine, but it needs currentLL and mContext from an
     * engine built earlier. Any exception from opening navigation is printed and dropped, so the
     * caller is not told it failed.
     */
    public static void toNavigation(LatLng end,String sName){
        //起点 终点
        NaviParaOption para = new NaviParaOption().startPoint(currentLL).
                              endPoint(end).endName(sName);
        //调用导航接口
        try {
            BaiduMapNavigation.openBaiduMapNavi(para, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Asynchronous: the route from the latest fix to end is drawn later by
     * onGetDrivingRouteResult. Before the first fix currentLL is null.
     */
    public void routePlan(LatLng end){
        PlanNode stNode = PlanNode.withLocation(currentLL);
        PlanNode enNode= PlanNode.withLocation(end);
        mSearch.drivingSearch(new DrivingRoutePlanOption()
                .from(stNode)
                .to(enNode));
    }

    public BaiduMap getmBaiduMap() {
        return mBaiduMap;
    }

    private void addMapChangeListener(){
        // Listeners get the centre at the start of each change and again at its end; updates in
        // between are ignored.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {
                if(onMapStatusChangeListener!=null)
                onMapStatusChangeListener.onMapChange(mapStatus.target);
            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {


            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                // Copies the final centre into moveLL.
                moveLL = new LatLng(mapStatus.target.latitude,mapStatus.target.longitude);
                if(onMapStatusChangeListener!=null)
                onMapStatusChangeListener.onMapChangeFinish(mapStatus.target);
            }
        });

    }
    private void locationMove(){
        // Each engine adds its listener to the shared location client, and destroy takes it off.
        // The client itself is started only by startLocation.
        myApplication.mLocationClient.registerLocationListener(locationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Every fix is logged with its type and coordinates, including the failed ones
                // skipped next.
                Log.i("locationMove","LOC_ERROR:"+bdLocation.getLocType()
                        +" ll:"+bdLocation.getLatitude()+" "+bdLocation.getLongitude());
                // mapInitListener must be set before the first fix arrives, or this call throws.
                // locateOver fires only once per engine, on the first fix that is not a failure.
                if (bdLocation.getLocType() == BDLocation.TypeCriteriaException
                        || bdLocation.getLocType() == BDLocation.TypeNetWorkException
                        || bdLocation.getLocType() == BDLocation.TypeServerError) {
                    return;
                }
                if(isFirst){
                    initLL = new LatLng(bdLocation.getLatitude(),bdLocation.getLongitude());
                    mapInitListener.locateOver(initLL);
                    isFirst = false;
                }
                // Updated on every usable fix, not only the first, so the start point for routes
                // and navigation follows the user.
                currentLL = new LatLng(bdLocation.getLatitude(),
                        bdLocation.getLongitude());
                if (currentLL != null) {
                    // Moves the location dot on the map to the new fix.
                    MyLocationData locationData = new MyLocationData.Builder()
                            .latitude(bdLocation.getLatitude())
                                        .longitude(bdLocation.getLongitude())
                                        .build();
                    //设置定位数据
                    mBaiduMap.setMyLocationData(locationData);
                    if (!hasFocus) {
                        focus2location();
                        hasFocus = true;
                    }
                }
            }
            @Override
            public void onConnectHotSpotMessage(String s, int i) {

            }
        });
    }

    /**
     * Replaces the whole location configuration, keeping NORMAL mode but using the given drawable
     * instead of the default icon.
     */
    public void setCustomLocationImage(int resID){
        MyLocationConfiguration configuration = new MyLocationConfiguration(
                MyLocationConfiguration.LocationMode.NORMAL, false,
                createBitmapDescriptor(resID));
        mBaiduMap.setMyLocationConfiguration(configuration);

    }

    /**
     * The extra Bundle is stored on the marker, so a listener set with setMarkerListener can read
     * it back from the clicked Marker. Markers go straight onto the map and are not kept in
     * markers.
     */
    public void  addMapMarker(LatLng latLng,int imgID,Bundle extra) {
        mBaiduMap.addOverlay(new MarkerOptions()
                .position(latLng)
                .icon(createBitmapDescriptor(imgID))
                .extraInfo(extra));
    }

    /**
     * Adds many overlays in one call; they may be markers or any other overlay type.
     */
    public void  addMapMarkers(List<OverlayOptions> overlays) {
       mBaiduMap.addOverlays(overlays);
    }

    public void setMarkerListener(BaiduMap.OnMarkerClickListener onMarkerClickListener){
        mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
    }

    /**
     * BaiduMap.clear removes every overlay, markers and a drawn route alike.
     */
    public void removeAllMarker(){
        mBaiduMap.clear();
    }

    private BitmapDescriptor createBitmapDescriptor(int resID) {
        return BitmapDescriptorFactory.fromResource(resID);
    }

    /**
     * offSetY shifts the window vertically from the point ll; it stays until a tap on empty map
     * hides it.
     */
    public void showWindow(View view, LatLng ll,int offSetY) {
        InfoWindow mInfoWindow = new InfoWindow(view, ll, offSetY);
        mBaiduMap.showInfoWindow(mInfoWindow);
    }


    /**
     * Starts the shared client only when every permission is granted; otherwise it asks for them
     * and returns. Nothing here starts the client after a grant, so this must be called again
     * then.
     */
    public void startLocation(){
        if (checkPermission()) {
            myApplication.mLocationClient.start();
        } else {
            requestPermission();
        }
    }

    private void requestPermission(){
        ActivityCompat.requestPermissions((BaseActivity)mContext, LOCATION_PERMISSIONS, REQUEST_LOCATION_PERMISSION);
    }

    /**
     * Stops the client shared through the application, so every engine's listener stops getting
     * fixes.
     */
    public void stopLocation(){
        myApplication.mLocationClient.stop();
    }

    /**
     * Releases what this engine holds on to: its location listener and its route search.
     */
    public void destroy(){
        myApplication.mLocationClient.unregisterLocationListener(locationListener);
        // Once the search is released, routePlan must not be called on this engine; the location
        // client itself keeps running until stopLocation.
        mSearch.destroy();
    }

    /**
     * Centres on the last fix and keeps the zoom set at load. Movement is skipped while currentLL
     * is null.
     */
    public void focus2location(){
        moveTo(currentLL);
    }

    public void setMapInitListener(OnMapInitListener onMapInitListener){
        this.mapInitListener = onMapInitListener;
    }


    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    /**
     * Shows a toast on every callback. A null result or any error ends here with a not-found
     * toast; otherwise the first route line replaces any route drawn before.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result){
        Toast.makeText(mContext,"回调成功",Toast.LENGTH_SHORT).show();
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Toast.makeText(mContext, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
                    //起点或终点有歧义，需要选择具体的城市列表或地址列表
                }

                if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                    if (result.getRouteLines().size() > 0 ) {
                        // The route drawn before goes, so only the newest one shows.
                        if (routeOverlay != null) {
                            routeOverlay.removeFromMap();
                        }
                        routeOverlay = new DrivingRouteOverlay(mBaiduMap);
                        // Only the first of the returned lines is drawn, and zoomToSpan then fits
                        // the map to it.
                        DrivingRouteLine drivingRouteLine = result.getRouteLines().get(0);
                        routeOverlay.setData(drivingRouteLine);
                        routeOverlay.addToMap();
                        routeOverlay.zoomToSpan();
                    }else {
                        Log.d("route result", "结果数<0");
                    }
                }
            }


    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }
    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    /**
     * Animates the centre to ll and leaves the zoom unchanged.
     */
    public void moveTo(LatLng ll) {
        if (ll != null) {
            mBaiduMap.animateMapStatus(createDefaultMapStatusUpdate(ll));
        }

    }

    private MapStatusUpdate createDefaultMapStatusUpdate(LatLng ll) {
        return MapStatusUpdateFactory.newLatLng(ll);
    }

    /**
     * Null until the first usable fix, and shared by all engines.
     */
    public LatLng getCurrentLocation(){return currentLL;}

    /**
     * The view is added as a child of the MapView, drawn on top of the map.
     */
    public void addCustomWindow(View view, ViewGroup.LayoutParams params){
        mMapView.addView(view,params);
    }

    public MapView getMapView(){
        return mMapView;
    }

    public void setMapStatusListener(OnMapStatusChangeListener listener){
        this.onMapStatusChangeListener = listener;
    }

    /**
     * Below Android 6.0 permissions are granted at install time, so this is true; from 6.0 on all
     * five must be granted at run time.
     */
    private boolean checkPermission() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Called once per engine, with the first fix that is not a failure.
     */
    public interface OnMapInitListener{
        void locateOver(LatLng ll);
    }
    /**
     * onMapChange gets the centre when a change starts, onMapChangeFinish the centre it ends at.
     */
    public interface OnMapStatusChangeListener{
        void onMapChange(LatLng ll);
        void onMapChangeFinish(LatLng ll);
    }
}
