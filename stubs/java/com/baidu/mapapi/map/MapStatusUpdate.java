// Stand-in for the Baidu map SDK: a change of the map status, made by MapStatusUpdateFactory and
// applied by BaiduMap.setMapStatus / animateMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    // Zoom levels the Baidu map offers.
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    LatLng target;
    float zoomBy;
    LatLngBounds bounds;

    MapStatusUpdate() {
    }

    /**
     * width and height are the map's size in pixels, needed to fit bounds.
     */
    MapStatus apply(MapStatus current, int width, int height) {
        LatLng newTarget = current.target;
        float newZoom = current.zoom;
        if (bounds != null) {
            newTarget = bounds.getCenter();
            newZoom = MapView.zoomToFit(bounds, width, height, current.zoom);
        }
        if (target != null) {
            newTarget = target;
        }
        newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom + zoomBy));
        return new MapStatus(newTarget, newZoom);
    }
}
