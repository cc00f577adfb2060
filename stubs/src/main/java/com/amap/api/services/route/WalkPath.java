// Stand-in for Gaode search: WalkPath.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

/**
 * Always a single step, where Gaode splits a walk into steps by road.
 */
public class WalkPath extends Path {
    WalkPath(LatLonPoint from, LatLonPoint to, float distance, double metresPerSecond) {
        super(from, to, distance, metresPerSecond);
    }

    /** The one straight step. */
    public List<WalkStep> getSteps() { return Collections.singletonList(new WalkStep(getPolyline())); }
}
