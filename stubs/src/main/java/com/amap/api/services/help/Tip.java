// Stand-in for Gaode search: Tip (an address suggestion).
package com.amap.api.services.help;

public class Tip {
    private final String name;
    private final String district;

    /**
     * District is the query's city here.
     */
    Tip(String name, String district) {
        this.name = name;
        this.district = district;
    }

    public String getName() { return name; }

    public String getDistrict() { return district; }

    @Override
    public String toString() {
        return name;
    }
}
