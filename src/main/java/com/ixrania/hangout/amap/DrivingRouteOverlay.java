/*
 * Draws a driving path: start and end markers, optional through-point markers, and for each drive
 * step a node marker at its first point plus its polyline in the route colour.
 */
package com.ixrania.hangout.amap;

import android.content.Context;

import com.amap.api.maps2d.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

import java.util.List;

/**
 * A driving route.
 */
public class DrivingRouteOverlay extends RouteOverlay {
    private final DrivePath mPath;
    private final List<LatLonPoint> mThroughPoints;

    public DrivingRouteOverlay(Context context, AMap aMap, DrivePath path, LatLonPoint start, LatLonPoint end,
                               List<LatLonPoint> throughPoints) {
        super(context, aMap, start, end);
        mPath = path;
        mThroughPoints = throughPoints;
    }

    /**
     * Through-point and step markers go through addNode, which checks this flag, while start and
     * end markers are always drawn; set it before addToMap.
     */
    public void setNodeIconVisibility(boolean visible) {
        mNodeIconVisible = visible;
    }

    /**
     * Traffic colours are not known here; the line keeps one colour either way.
     */
    public void setIsColorfulline(boolean colorful) {
    }

    @Override
    public void addToMap() {
        addStartAndEnd();
        if (mThroughPoints != null) {
            for (LatLonPoint p : mThroughPoints) addNode(p, "途经点");
        }
        if (mPath == null || mPath.getSteps() == null) return;
        for (DriveStep step : mPath.getSteps()) {
            List<LatLonPoint> line = step.getPolyline();
            // A null or empty polyline gets no node, and addLine drops it as well.
            if (line != null && !line.isEmpty()) addNode(line.get(0), null);
            addLine(line, getLineColor(), 18);
        }
    }
}
