package com.ixrania.hangout.bean_local;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * A location fix. The empty one (no fix known) has latitude and longitude 0.
 */
public class LocationInfo implements Serializable {
    public double latitude;
    public double longitude;
    /**
     * Time of the fix, ms.
     */
    public long time;
    public String city;
    public String address;
    public String aoi;
    public String poi;

    public LocationInfo() {
    }

    public LocationInfo(double latitude, double longitude, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.time = time;
    }

    @JSONField(serialize = false)
    public boolean isEmpty() {
        return latitude == 0 && longitude == 0;
    }

    /**
     * poi, else aoi, else address.
     */
    @JSONField(serialize = false)
    public String getPoiOrAoi() {
        if (!TextUtils.isEmpty(poi)) return poi;
        return TextUtils.isEmpty(aoi) ? address : aoi;
    }
}
