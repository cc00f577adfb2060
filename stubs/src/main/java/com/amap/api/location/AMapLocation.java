// Stand-in for Gaode location: AMapLocation (a device fix, or an error code when there is none).
package com.amap.api.location;

public class AMapLocation {
    public static final int LOCATION_SUCCESS = 0;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    public static final int ERROR_CODE_FAILURE_NOENOUGHSATELLITES = 13;

    private final double latitude;
    private final double longitude;
    private final long time;
    private final float accuracy;
    private final String provider;
    private final int errorCode;
    private final String errorInfo;
    private final String address;

    AMapLocation(double latitude, double longitude, long time, float accuracy, String provider) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
        this.accuracy = accuracy;
        this.provider = provider;
        this.errorCode = LOCATION_SUCCESS;
        this.errorInfo = "success";
        // No geocoder can be had: the place is named by its coordinates.
        this.address = String.format(java.util.Locale.US, "%.6f,%.6f", latitude, longitude);
    }

    AMapLocation(int errorCode, String errorInfo) {
        this.latitude = 0;
        this.longitude = 0;
        this.time = 0;
        this.accuracy = 0;
        this.provider = null;
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.address = "";
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public long getTime() { return time; }

    public float getAccuracy() { return accuracy; }

    public String getProvider() { return provider; }

    public int getErrorCode() { return errorCode; }

    public String getErrorInfo() { return errorInfo; }

    public String getAddress() { return address; }

    /**
     * getPoiName returns the coordinate string, and the AOI, city and city code getters below
     * always return empty, where the Gaode SDK fills these from reverse geocoding.
     */
    public String getPoiName() { return address; }

    public String getAoiName() { return ""; }

    public String getCity() { return ""; }

    public String getCityCode() { return ""; }
}
