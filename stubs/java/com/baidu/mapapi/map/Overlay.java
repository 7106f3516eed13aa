// Stand-in for the Baidu map SDK: something drawn on the map (a Marker or a Polyline), returned by
// BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class Overlay {
    /** The map it was added to. */
    BaiduMap map;

    /** Takes it off its map. */
    public void remove() {
        if (map != null) {
            map.remove(this);
            map = null;
        }
    }
}
