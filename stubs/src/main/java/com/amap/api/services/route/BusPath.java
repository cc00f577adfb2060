// Stand-in for Gaode search: BusPath.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class BusPath extends Path {
    BusPath(LatLonPoint from, LatLonPoint to, float distance, double metresPerSecond) {
        super(from, to, distance, metresPerSecond);
    }
}
