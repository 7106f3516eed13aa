// Stand-in for the Baidu map SDK: route search without the Baidu route service. A driving search
// answers from its two points alone: one route going start -> corner (start latitude, end
// longitude) -> end, its length from the great-circle distance of both legs, its duration at
// 30 km/h. The answer reaches the listener later on the main thread, as the service's would.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class RoutePlanSearch {
    private static final double EARTH_RADIUS = 6371000;
    private static final double SPEED = 30 / 3.6; // metres per second
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        LatLng start = option.from.location;
        LatLng end = option.to.location;
        if (start == null || end == null) {
            // A node without a position cannot be routed.
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            LatLng corner = new LatLng(start.latitude, end.longitude);
            DrivingRouteLine line = new DrivingRouteLine();
            line.addStep(new DrivingRouteLine.DrivingStep(start, corner, distance(start, corner)));
            line.addStep(new DrivingRouteLine.DrivingStep(corner, end, distance(corner, end)));
            line.setDuration((int) Math.round(line.getDistance() / SPEED));
            result.getRouteLines().add(line);
            result.error = SearchResult.ERRORNO.NO_ERROR;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(result);
                }
            }
        });
        return true;
    }

    /** After this no answer reaches the listener. */
    public void destroy() {
        listener = null;
    }

    /** Great-circle (haversine) distance in metres. */
    private static int distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.sqrt(h)));
    }
}
