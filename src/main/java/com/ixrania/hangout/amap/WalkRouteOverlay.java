/*
 * Draws a walking path as start and end markers plus one polyline per walk step in a fixed colour;
 * BusRouteOverlay also uses the static addWalk for the walks in its steps.
 */
package com.ixrania.hangout.amap;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkStep;

/**
 * A walking route.
 */
public class WalkRouteOverlay extends RouteOverlay {
    private final WalkPath mPath;

    public WalkRouteOverlay(Context context, AMap aMap, WalkPath path, LatLonPoint start, LatLonPoint end) {
        super(context, aMap, start, end);
        mPath = path;
    }

    @Override
    public void addToMap() {
        addStartAndEnd();
        addWalk(this, mPath);
    }

    static void addWalk(RouteOverlay overlay, WalkPath path) {
        // A null path or step list draws nothing, so callers need no check of their own.
        if (path == null || path.getSteps() == null) return;
        for (WalkStep step : path.getSteps()) {
            overlay.addLine(step.getPolyline(), Color.parseColor("#6db74d"), 18);
        }
    }
}
