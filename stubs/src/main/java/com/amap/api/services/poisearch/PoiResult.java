// Stand-in for Gaode search: PoiResult.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiResult {
    private final ArrayList<PoiItem> pois;

    /**
     * The query is dropped here.
     */
    PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois) {
        this.pois = pois;
    }

    public ArrayList<PoiItem> getPois() { return pois; }
}
