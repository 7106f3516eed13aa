// Stand-in for the Baidu map SDK: something drawn on the map (a Marker or a Polyline), returned by
// BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
