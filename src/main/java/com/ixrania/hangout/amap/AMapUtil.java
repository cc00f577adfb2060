/*
 * Static helpers for the route overlays: writing a duration in seconds as text and converting
 * search-service LatLonPoints to map LatLngs.
 */
package com.ixrania.hangout.amap;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the route screens.
 */
public class AMapUtil {

    /**
     * A route duration as text, e.g. "1小时5分钟", "12分钟", "30秒".
     */
    public static String getFriendlyTime(int second) {
        if (second >= 3600) {
            // Minutes come from the hour remainder; 3900 s gives 1 hour and 300/60 = 5 minutes,
            // and leftover seconds are dropped.
            return second / 3600 + "小时" + (second % 3600) / 60 + "分钟";
        }
        if (second >= 60) {
            return second / 60 + "分钟";
        }
        return second + "秒";
    }

    static LatLng toLatLng(LatLonPoint p) {
        return new LatLng(p.getLatitude(), p.getLongitude());
    }

    static List<LatLng> toLatLngs(List<LatLonPoint> points) {
        List<LatLng> list = new ArrayList<>();
        // A null list yields an empty list, which addLine then skips as having fewer than two
        // points.
        if (points != null) {
            for (LatLonPoint p : points) list.add(toLatLng(p));
        }
        return list;
    }
}
