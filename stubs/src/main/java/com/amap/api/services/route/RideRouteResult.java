// Stand-in for Gaode search: RideRouteResult (riding routes are never asked for; only the listener names it).
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

public class RideRouteResult extends RouteResult {
    RideRouteResult(LatLonPoint start, LatLonPoint target) {
        super(start, target);
    }
}
