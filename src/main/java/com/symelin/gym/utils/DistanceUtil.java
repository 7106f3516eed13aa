/*
 * Turns a distance into a short text label.
 */
package com.symelin.gym.utils;

public class DistanceUtil {
    public static String formatDistance(float distance) {
        // Anything up to 1000 gives one fixed label; 2500 gives "2.5km".
        return distance <= 1000 ? "<1000m" : String.format("%.1fkm", distance / 1000);
    }
}
