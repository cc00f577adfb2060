// Stand-in for Gaode search: RouteSearch (no route server can be had: a straight route with its real
// great-circle distance and a duration at a plain speed per mode; results on the main thread).
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

public class RouteSearch {
    /** Plain speeds in metres per second: driving 40 km/h, bus 20 km/h, walking 5 km/h. */
    static final double DRIVE_SPEED = 40 / 3.6, BUS_SPEED = 20 / 3.6, WALK_SPEED = 5 / 3.6;
    private static final int OK = 1000, INVALID_PARAMETER = 1901;

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }

    public static class FromAndTo {
        private final LatLonPoint from;
        private final LatLonPoint to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        /**
         * Waypoints, avoid areas and the avoided road are ignored here, and the mode does not
         * change the route, unlike the Gaode SDK.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }

        public FromAndTo getFromAndTo() { return fromAndTo; }

        public int getMode() { return mode; }
    }

    public static class WalkRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
        }

        public FromAndTo getFromAndTo() { return fromAndTo; }

        public int getMode() { return mode; }
    }

    public static class BusRouteQuery {
        private final FromAndTo fromAndTo;
        private final int mode;
        private final String city;

        /**
         * City and night flag do not change the single straight ride built here.
         */
        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
            this.mode = mode;
            this.city = city;
        }

        public FromAndTo getFromAndTo() { return fromAndTo; }

        public int getMode() { return mode; }

        public String getCity() { return city; }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnRouteSearchListener listener;

    /**
     * The context is ignored here.
     */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Duration ignores roads and traffic: 9 000 m at the fixed driving speed gives 810 s.
     */
    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final FromAndTo ft = query == null ? null : query.getFromAndTo();
        final OnRouteSearchListener l = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (l == null) return;
                if (!valid(ft)) l.onDriveRouteSearched(null, INVALID_PARAMETER);
                else l.onDriveRouteSearched(new DriveRouteResult(ft.from, ft.to, Collections.singletonList(
                        new DrivePath(ft.from, ft.to, distance(ft), DRIVE_SPEED))), OK);
            }
        });
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        final FromAndTo ft = query == null ? null : query.getFromAndTo();
        final OnRouteSearchListener l = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (l == null) return;
                if (!valid(ft)) l.onWalkRouteSearched(null, INVALID_PARAMETER);
                else l.onWalkRouteSearched(new WalkRouteResult(ft.from, ft.to, Collections.singletonList(
                        new WalkPath(ft.from, ft.to, distance(ft), WALK_SPEED))), OK);
            }
        });
    }

    public void calculateBusRouteAsyn(BusRouteQuery query) {
        final FromAndTo ft = query == null ? null : query.getFromAndTo();
        final OnRouteSearchListener l = listener;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (l == null) return;
                if (!valid(ft)) l.onBusRouteSearched(null, INVALID_PARAMETER);
                else l.onBusRouteSearched(new BusRouteResult(ft.from, ft.to, Collections.singletonList(
                        new BusPath(ft.from, ft.to, distance(ft), BUS_SPEED))), OK);
            }
        });
    }

    private static boolean valid(FromAndTo ft) {
        return ft != null && ft.from != null && ft.to != null;
    }

    private static float distance(FromAndTo ft) {
        return AMapUtils.calculateLineDistance(new LatLng(ft.from.getLatitude(), ft.from.getLongitude()),
                new LatLng(ft.to.getLatitude(), ft.to.getLongitude()));
    }
}
