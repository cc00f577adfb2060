// Stand-in for Gaode search: DrivePath.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class DrivePath extends Path {
    DrivePath(LatLonPoint from, LatLonPoint to, float distance, double metresPerSecond) {
        super(from, to, distance, metresPerSecond);
    }
}
