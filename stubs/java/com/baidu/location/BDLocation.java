// Stand-in for the Baidu location SDK: one location fix. A failed fix has locType
// TypeCriteriaException and latitude/longitude 4.9E-324, as the SDK reports it.
package com.baidu.location;

public class BDLocation {
    /** A fix from the position setting (reported as the SDK reports a GPS fix). */
    public static final int TypeGpsLocation = 61;
    /** No fix could be made. */
    public static final int TypeCriteriaException = 62;
    /** The network failed (the SDK's code; this stand-in never reports it). */
    public static final int TypeNetWorkException = 63;
    /** The location service failed (the SDK's code; this stand-in never reports it). */
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;

    BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
