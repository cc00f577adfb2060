// Stand-in for Gaode search: DrivePath.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;
import java.util.List;

/**
 * Lacks Gaode's tolls and strategy; only distance, duration and one step.
 */
public class DrivePath extends Path {
    DrivePath(LatLonPoint from, LatLonPoint to, float distance, double metresPerSecond) {
        super(from, to, distance, metresPerSecond);
    }

    /** The one straight step. */
    public List<DriveStep> getSteps() { return Collections.singletonList(new DriveStep(getPolyline())); }
}
