/*
 * Base for route overlays on a 2D AMap. Subclasses call addStartAndEnd, addNode and addLine from
 * addToMap. Each marker and polyline added is kept so removeFromMap can take them all off, and
 * every point of a drawn line is gathered so zoomToTarget can fit the camera to the whole route.
 * Start and end are converted to LatLng once, in the constructor.
 */
package com.ixrania.hangout.amap;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a route on the map: a start and an end marker and the route's lines.
 * Subclasses add their lines in addToMap().
 */
public abstract class RouteOverlay {
    protected final Context mContext;
    protected final AMap mAMap;
    protected final LatLng mStart;
    protected final LatLng mEnd;
    /**
     * Read only by addNode; start and end markers ignore it.
     */
    protected boolean mNodeIconVisible = true;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mLines = new ArrayList<>();
    /**
     * Every point of every drawn line, used only to build the camera bounds.
     */
    private final List<LatLng> mPoints = new ArrayList<>();

    protected RouteOverlay(Context context, AMap aMap, LatLonPoint start, LatLonPoint end) {
        mContext = context;
        mAMap = aMap;
        mStart = AMapUtil.toLatLng(start);
        mEnd = AMapUtil.toLatLng(end);
    }

    public abstract void addToMap();

    protected void addStartAndEnd() {
        addMarker(mStart, BitmapDescriptorFactory.HUE_GREEN, "起点");
        addMarker(mEnd, BitmapDescriptorFactory.HUE_RED, "终点");
    }

    protected void addNode(LatLonPoint point, String title) {
        if (mNodeIconVisible && point != null) {
            addMarker(AMapUtil.toLatLng(point), BitmapDescriptorFactory.HUE_AZURE, title);
        }
    }

    private void addMarker(LatLng position, float hue, String title) {
        mMarkers.add(mAMap.addMarker(new MarkerOptions().position(position).title(title)
                .icon(BitmapDescriptorFactory.defaultMarker(hue))));
    }

    protected void addLine(List<LatLonPoint> points, int color, float width) {
        List<LatLng> list = AMapUtil.toLatLngs(points);
        // A polyline needs at least two points; shorter ones are neither drawn nor counted in the
        // bounds.
        if (list.size() < 2) return;
        mPoints.addAll(list);
        mLines.add(mAMap.addPolyline(new PolylineOptions().addAll(list).color(color).width(width)));
    }

    protected int getLineColor() {
        // Parsed on each call; subclasses can override it for another colour.
        return Color.parseColor("#537edc");
    }

    public void removeFromMap() {
        for (Marker m : mMarkers) m.remove();
        for (Polyline l : mLines) l.remove();
        mMarkers.clear();
        mLines.clear();
        // mPoints is cleared as well, so zoomToTarget after removal fits start and end only.
        mPoints.clear();
    }

    /**
     * Moves the camera so that the whole route shows.
     */
    public void zoomToTarget() {
        // Start and end are always included, so the bounds are valid even with no lines; the 50
        // below is the padding in pixels.
        LatLngBounds.Builder b = LatLngBounds.builder().include(mStart).include(mEnd);
        for (LatLng p : mPoints) b.include(p);
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(b.build(), 50));
    }
}
