// Stand-in for the Baidu map SDK: a line through some points, drawn by the stand-in MapView.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class Polyline extends Overlay {
    private final List<LatLng> points;
    private final int color;
    private final int width;

    Polyline(List<LatLng> points, int color, int width) {
        this.points = points;
        this.color = color;
        this.width = width;
    }

    List<LatLng> getPoints() {
        return points;
    }

    int getColor() {
        return color;
    }

    int getWidth() {
        return width;
    }
}
