// Stand-in for Gaode search: RegeocodeAddress (no geocoder can be had: the address of a point is its coordinates).
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String coordinates;

    RegeocodeAddress(String coordinates) {
        this.coordinates = coordinates;
    }

    public String getProvince() { return coordinates; }

    public String getCity() { return ""; }

    public String getDistrict() { return ""; }
}
