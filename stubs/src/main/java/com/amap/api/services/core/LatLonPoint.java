// Stand-in for Gaode search: LatLonPoint.
package com.amap.api.services.core;

import java.util.Locale;

public class LatLonPoint {
    private double latitude;
    private double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    /** "lat,lng" with six decimals: the stand-in's name for a place it has no address for. */
    @Override
    public String toString() {
        return String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
    }
}
