/*
 * Draws a bus path from AMap route search: start and end markers, then, for each step, its walking
 * legs via WalkRouteOverlay.addWalk and each bus line's polyline in the route colour.
 */
package com.ixrania.hangout.amap;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;

/**
 * A bus route: the walks between stops and the bus lines.
 */
public class BusRouteOverlay extends RouteOverlay {
    private final BusPath mPath;

    public BusRouteOverlay(Context context, AMap aMap, BusPath path, LatLonPoint start, LatLonPoint end) {
        super(context, aMap, start, end);
        mPath = path;
    }

    @Override
    public void addToMap() {
        addStartAndEnd();
        // A missing path or step list still leaves the start and end markers on the map.
        if (mPath == null || mPath.getSteps() == null) return;
        for (BusStep step : mPath.getSteps()) {
            WalkRouteOverlay.addWalk(this, step.getWalk());
            // A step with no bus lines moves on once its walk is drawn.
            if (step.getBusLines() == null) continue;
            for (RouteBusLineItem line : step.getBusLines()) {
                addLine(line.getPolyline(), getLineColor(), 18);
            }
        }
    }
}
