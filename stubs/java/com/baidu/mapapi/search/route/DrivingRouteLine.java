// Stand-in for the Baidu map SDK: one driving route, as steps whose way points go from the start to
// the end, with its length (metres) and duration (seconds).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteLine {
    private final List<DrivingStep> steps = new ArrayList<>();
    private int distance;
    private int duration;

    DrivingRouteLine() {
    }

    public List<DrivingStep> getAllStep() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    void addStep(DrivingStep step) {
        steps.add(step);
        distance += step.distance;
    }

    void setDuration(int duration) {
        this.duration = duration;
    }

    public static class DrivingStep {
        private final List<LatLng> wayPoints = new ArrayList<>();
        private final int distance;

        DrivingStep(LatLng from, LatLng to, int distance) {
            wayPoints.add(from);
            wayPoints.add(to);
            this.distance = distance;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }
}
