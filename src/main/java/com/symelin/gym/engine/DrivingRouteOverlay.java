package com.symelin.gym.engine;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.symelin.gym.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one driving route on a BaiduMap: a start marker, an end marker and a line through the
 * route's way points. setData must come before addToMap and zoomToSpan.
 */
public class DrivingRouteOverlay {
    private BaiduMap mBaiduMap;
    private DrivingRouteLine mRouteLine;
    private List<Overlay> mOverlays = new ArrayList<>();

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        this.mBaiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine routeLine) {
        this.mRouteLine = routeLine;
    }

    public void addToMap() {
        List<LatLng> points = getPoints();
        //起点
        mOverlays.add(mBaiduMap.addOverlay(new MarkerOptions()
                .position(points.get(0))
                .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.ic_menu_mylocation))));
        //终点
        mOverlays.add(mBaiduMap.addOverlay(new MarkerOptions()
                .position(points.get(points.size() - 1))
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.subbranch_location))));
        //路线
        mOverlays.add(mBaiduMap.addOverlay(new PolylineOptions()
                .points(points)
                .color(0xAA1E88E5)
                .width(10)));
    }

    /**
     * Takes what addToMap drew off the map.
     */
    public void removeFromMap() {
        for (Overlay overlay : mOverlays) {
            overlay.remove();
        }
        mOverlays.clear();
    }

    /**
     * Centres the map on the route with the zoom that shows all of it.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : getPoints()) {
            builder.include(point);
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    /**
     * The way points of all steps, in order.
     */
    private List<LatLng> getPoints() {
        List<LatLng> points = new ArrayList<>();
        for (DrivingRouteLine.DrivingStep step : mRouteLine.getAllStep()) {
            points.addAll(step.getWayPoints());
        }
        return points;
    }
}
