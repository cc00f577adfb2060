// Stand-in for Gaode search: BusPath.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

/**
 * Lacks Gaode's cost and walk distance; only distance, duration and one ride.
 */
public class BusPath extends Path {
    BusPath(LatLonPoint from, LatLonPoint to, float distance, double metresPerSecond) {
        super(from, to, distance, metresPerSecond);
    }

    /** The one straight step. */
    public List<BusStep> getSteps() { return Collections.singletonList(new BusStep(new RouteBusLineItem(getPolyline()))); }
}
