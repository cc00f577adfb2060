// Stand-in for Gaode search: Path (a straight route: its great-circle distance and a duration at a plain speed).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.List;

public class Path {
    private final float distance;
    private final long duration;
    private final List<LatLonPoint> polyline;

    Path(LatLonPoint from, LatLonPoint to, float distance, double metresPerSecond) {
        this.distance = distance;
        this.duration = Math.round(distance / metresPerSecond);
        this.polyline = Arrays.asList(from, to);
    }

    /** Metres. */
    public float getDistance() { return distance; }

    /** Seconds. */
    public long getDuration() { return duration; }

    /** The route's points: start and target. */
    public List<LatLonPoint> getPolyline() { return polyline; }
}
