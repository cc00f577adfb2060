// Stand-in for Gaode search: PoiSearch (no search server can be had: the typed place at the query's point).
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int resultCode);

        void onPoiItemSearched(PoiItem item, int resultCode);
    }

    public static class Query {
        private final String query;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        /**
         * Category is ignored here.
         */
        public Query(String query, String category, String city) {
            this.query = query;
            this.city = city;
        }

        public String getQueryString() { return query; }

        public String getCity() { return city; }

        public void setPageSize(int pageSize) { this.pageSize = pageSize; }

        public int getPageSize() { return pageSize; }

        public void setPageNum(int pageNum) { this.pageNum = pageNum; }

        public int getPageNum() { return pageNum; }
    }

    public static class SearchBound {
        private final LatLonPoint center;

        /**
         * Radius is ignored here; only the centre is used.
         */
        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
        }

        public LatLonPoint getCenter() { return center; }
    }

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * One result on the first page: the typed place at the bound's centre, or without a bound at the
     * device's last fix; none when there is no text or no point.
     */
    public void searchPOIAsyn() {
        final ArrayList<PoiItem> pois = new ArrayList<>();
        String text = query == null || query.getQueryString() == null ? "" : query.getQueryString().trim();
        LatLonPoint point = bound != null ? bound.getCenter() : null;
        if (point == null && bound == null) {
            AMapLocation fix = new AMapLocationClient(context).getLastKnownLocation();
            if (fix.getErrorCode() == 0) point = new LatLonPoint(fix.getLatitude(), fix.getLongitude());
        }
        if (!text.isEmpty() && point != null && query.getPageNum() <= 1 && query.getPageSize() > 0) {
            pois.add(new PoiItem(null, point, text, point.toString()));
        }
        final OnPoiSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l != null) l.onPoiSearched(new PoiResult(query, pois), 1000);
            }
        });
    }
}
