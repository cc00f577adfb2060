// Stand-in for Gaode search: GeocodeSearch (reverse geocoding answers the point's coordinates, on the main thread).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int resultCode);

        void onGeocodeSearched(GeocodeResult result, int resultCode);
    }

    private OnGeocodeSearchListener listener;

    /**
     * The context is ignored here, whereas the Gaode SDK uses it for its network search.
     */
    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final OnGeocodeSearchListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (l == null) return;
                if (query == null || query.getPoint() == null) l.onRegeocodeSearched(null, 1901);
                else l.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(query.getPoint().toString())), 1000);
            }
        });
    }
}
