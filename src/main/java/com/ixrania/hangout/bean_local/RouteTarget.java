/*
 * Serializable carrier of a route destination: its coordinates, a title and a location text, all
 * set by the one constructor.
 */
package com.ixrania.hangout.bean_local;

import java.io.Serializable;

/**
 * The place a route is planned to.
 */
public class RouteTarget implements Serializable {
    public double lat;
    public double lng;
    public String title;
    public String location;

    public RouteTarget(double lat, double lng, String title, String location) {
        this.lat = lat;
        this.lng = lng;
        this.title = title;
        this.location = location;
    }
}
