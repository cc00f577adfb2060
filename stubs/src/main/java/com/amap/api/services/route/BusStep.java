// Stand-in for Gaode search: BusStep (a ride on one line; no walk to or from the stop on a straight route).
package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

public class BusStep {
    private final List<RouteBusLineItem> busLines;

    BusStep(RouteBusLineItem line) { busLines = Collections.singletonList(line); }

    public WalkPath getWalk() { return null; }

    public List<RouteBusLineItem> getBusLines() { return busLines; }
}
