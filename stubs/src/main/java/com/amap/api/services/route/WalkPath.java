// Stand-in for Gaode search: WalkPath.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class WalkPath extends Path {
    WalkPath(LatLonPoint from, LatLonPoint to, float distance, double metresPerSecond) {
        super(from, to, distance, metresPerSecond);
    }
}
