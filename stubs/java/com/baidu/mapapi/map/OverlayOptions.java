// Stand-in for the Baidu map SDK: the description of an overlay; BaiduMap.addOverlay turns it into
// the overlay itself.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
