/*
 * Shows a destination on an AMap 2D map and plans driving, bus and walking routes to it from the
 * user's position. start wraps the coordinates, title and address in a RouteTarget. initData reads
 * it back, sets up the map and RouteSearch, locates the user (falling back to the stored location)
 * and fires all three async searches from calculateDriveRoute. Each search callback caches its
 * result and fills its duration label, and the drive callback also draws its route because driving
 * is the initial tab. Tab clicks call overLayRoute to redraw a cached route, and mCurrentType also
 * picks the mode handed to the external route planner from the info window.
 */
package com.ixrania.hangout.ui.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.ixrania.hangout.R;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.amap.AMapUtil;
import com.ixrania.hangout.amap.BusRouteOverlay;
import com.ixrania.hangout.amap.DrivingRouteOverlay;
import com.ixrania.hangout.amap.WalkRouteOverlay;
import com.ixrania.hangout.base.BaseHeadActivity;
import com.ixrania.hangout.bean_local.LocationInfo;
import com.ixrania.hangout.bean_local.RouteTarget;
import com.ixrania.hangout.util.MapUtil;
import com.ixrania.hangout.util.XToast;

/**
 * 目标地图定位
 */
public class TargetLocationMapActivity extends BaseHeadActivity implements RouteSearch.OnRouteSearchListener {
    private MapView mMapView;
    private RouteTarget mRouteTarget;
    private RouteSearch mRouteSearch;
    /**
     * Destination point, built once in initData and reused as the end point of all three searches.
     */
    private LatLonPoint mToP;
    /**
     * The three cached results stay null until their callback succeeds with at least one path, so
     * overLayRoute can safely take path 0 whenever one is non-null.
     */
    private DriveRouteResult mDriveRouteResult;
    private BusRouteResult mBusRouteResult;
    private AMap mAMap;
    /**
     * Holds one of the ROUTE_TYPE_* values; it indexes mRouteView and is also passed to
     * skipAMapRoutePlan when the info window is clicked.
     */
    private int mCurrentType;
    private WalkRouteResult mWalkRouteResult;
    /**
     * Info window view, inflated lazily on the first request and reused for every marker after
     * that.
     */
    private View mViewWindow;
    /**
     * Indexed by the ROUTE_TYPE_* constants, so they must stay 0, 1 and 2 to fit the three slots.
     */
    private View[] mRouteView = new View[3];
    private final int ROUTE_TYPE_DRIVE = 0;
    private final int ROUTE_TYPE_BUS = 1;
    private final int ROUTE_TYPE_WALK = 2;


    /**
     * Builds the RouteTarget under "data", which initData reads back with getSerializableExtra.
     */
    public static void start(Context context, double lat, double lng, String title, String location) {
        Intent starter = new Intent(context, TargetLocationMapActivity.class);
        starter.putExtra("data", new RouteTarget(lat, lng, title, location));
        context.startActivity(starter);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.act_event_location;
    }

    @Override
    protected void initData() {
        mRouteTarget = (RouteTarget) getIntent().getSerializableExtra("data");
        mToP = new LatLonPoint(mRouteTarget.lat, mRouteTarget.lng);
        mMapView = findViewById(R.id.map_view);
        // The MapView must receive onCreate before getMap is used; the lifecycle overrides below
        // forward the remaining events to it.
        mMapView.onCreate(savedInstanceState);
        mAMap = mMapView.getMap();
        mRouteSearch = new RouteSearch(this);
        // The listener is set before locate can fire any query, so no search result can arrive
        // without a receiver.
        mRouteSearch.setRouteSearchListener(this);

        // A fresh location triggers the route searches. On failure the last location stored in
        // UserManager is used instead. If that is empty too, no search runs and the map and time
        // labels stay empty.
        MapUtil.getInstance().locate(new MapUtil.XLocationListener() {
            @Override
            public void onLocationSuccess(LocationInfo location, boolean last) {
                super.onLocationSuccess(location, last);
                calculateDriveRoute(location);
            }

            @Override
            public void onLocationError() {
                super.onLocationError();
                LocationInfo locationInfo = UserManager.getInstance().getLocationInfo();
                if (!locationInfo.isEmpty()) {
                    calculateDriveRoute(locationInfo);
                }
            }
        });

        mAMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // The click handler is attached only once, at inflation, and reads mCurrentType
                // when clicked, so it uses the tab selected at that moment.
                if (mViewWindow == null) {
                    mViewWindow = getLayoutInflater().inflate(R.layout.view_map_info_window, null);
                    mViewWindow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MapUtil.skipAMapRoutePlan(TargetLocationMapActivity.this, mRouteTarget.lat, mRouteTarget.lng, mRouteTarget.location, mCurrentType);
                        }
                    });
                }
                // setInfo ignores the marker argument, so every info window shows the target's
                // title and address.
                setInfo(marker);
                return mViewWindow;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // getInfoWindow already supplies the whole window, so no separate contents view is
                // needed.
                return null;
            }
        });

        mAMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returning true consumes clicks on every other marker, while returning false for
                // the target marker lets the map's default click handling, such as opening its
                // info window, run.
                return isNotRouteTarget(marker);
            }
        });
    }

    /**
     * Coordinates are compared with exact ==, so a marker at 31.2 counts as the target only if the
     * target's lat is exactly 31.2; 31.2000001 counts as another marker.
     */
    private boolean isNotRouteTarget(Marker marker) {
        LatLng latLng = marker.getPosition();
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;
        return !(latitude == mRouteTarget.lat && longitude == mRouteTarget.lng);
    }

    private void setInfo(Marker marker) {
        ((TextView) mViewWindow.findViewById(R.id.tv_title)).setText(mRouteTarget.title);
        ((TextView) mViewWindow.findViewById(R.id.tv_content)).setText(mRouteTarget.location);
    }

    @Override
    protected void initView() {
        super.initView();

        // registerOnClickListener returns the view, which is kept per route type so overLayRoute
        // can move the selected state.
        mRouteView[ROUTE_TYPE_DRIVE] = registerOnClickListener(R.id.container_driving);
        mRouteView[ROUTE_TYPE_BUS] = registerOnClickListener(R.id.container_bus);
        mRouteView[ROUTE_TYPE_WALK] = registerOnClickListener(R.id.container_walk);
        // Driving starts selected, matching onDriveRouteSearched, which draws the drive route as
        // soon as it arrives.
        mCurrentType = ROUTE_TYPE_DRIVE;
        mRouteView[mCurrentType].setSelected(true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.container_driving:
                overLayRoute(ROUTE_TYPE_DRIVE);
                break;
            case R.id.container_bus:
                overLayRoute(ROUTE_TYPE_BUS);
                break;
            case R.id.container_walk:
                overLayRoute(ROUTE_TYPE_WALK);
                break;
        }
    }


    /**
     * 开始搜索路径规划方案
     */
    private void calculateDriveRoute(LocationInfo location) {
        // 出发点
        LatLonPoint fromP = new LatLonPoint(location.latitude, location.longitude);
        // One FromAndTo is shared by all three queries, so every route runs from the same located
        // start to mToP.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(fromP, mToP);

        // The three searches run at once, and their callbacks may arrive in any order; each only
        // fills its own cache and label, apart from the drive callback also drawing.
        mRouteSearch.calculateDriveRouteAsyn(new RouteSearch.DriveRouteQuery(fromAndTo, 0, null, null, ""));
        mRouteSearch.calculateWalkRouteAsyn(new RouteSearch.WalkRouteQuery(fromAndTo, 0));//异步路径规划步行模式查询
        // The bus query also needs the city, taken from the same location used as the start point.
        mRouteSearch.calculateBusRouteAsyn(new RouteSearch.BusRouteQuery(fromAndTo, 0, location.city, 0));//异步路径规划公交模式查询
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }


    /**
     * 绘制地图
     */
    public void overLayRoute(int routeType) {
        // Selection moves only when the type changes; clicking the current tab again still clears
        // and redraws its route.
        if (routeType != mCurrentType) {
            mRouteView[routeType].setSelected(true);
            mRouteView[mCurrentType].setSelected(false);
        }
        mCurrentType = routeType;
        // Clearing first means only one route is on the map at a time, and a type with no cached
        // result leaves the map empty.
        mAMap.clear();// 清理地图上的所有覆盖物
        if (routeType == ROUTE_TYPE_BUS) {
            if (mBusRouteResult != null) {
                BusPath busPath = mBusRouteResult.getPaths().get(0);
                BusRouteOverlay busRouteOverlay = new BusRouteOverlay(this, mAMap, busPath,
                        mBusRouteResult.getStartPos(), mBusRouteResult.getTargetPos());
                busRouteOverlay.removeFromMap();
                busRouteOverlay.addToMap();
                busRouteOverlay.zoomToTarget();
            } else {
                XToast.showShort(R.string.no_bus_route);
            }

        } else if (routeType == ROUTE_TYPE_DRIVE) {
            if (mDriveRouteResult != null) {
                DrivePath drivePath = mDriveRouteResult.getPaths().get(0);
                DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, mAMap, drivePath,
                        mDriveRouteResult.getStartPos(),
                        mDriveRouteResult.getTargetPos(), null);
                drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                drivingRouteOverlay.setIsColorfulline(false);//是否用颜色展示交通拥堵情况
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToTarget();
            }

        } else if (routeType == ROUTE_TYPE_WALK) {
            if (mWalkRouteResult != null) {
                WalkPath walkPath = mWalkRouteResult.getPaths().get(0);
                WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(this, mAMap, walkPath,
                        mWalkRouteResult.getStartPos(),
                        mWalkRouteResult.getTargetPos());
                walkRouteOverlay.removeFromMap();
                walkRouteOverlay.addToMap();
                walkRouteOverlay.zoomToTarget();
            }
        }
    }


    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {

        // Only errorCode 1000 counts as success here. Any other code or an empty result is dropped
        // silently, leaving the bus label unchanged and mBusRouteResult null, so a later bus tap
        // shows no_bus_route.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mBusRouteResult = result;
                    BusPath busPath = mBusRouteResult.getPaths().get(0);
                    setText(R.id.tv_bus, AMapUtil.getFriendlyTime((int) busPath.getDuration()));//获取公交时间
                }
            } else if (result != null && result.getPaths() == null) {
            }
        }
    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // The map is cleared on every outcome, errors included. On success the drive route is
        // drawn whatever tab is selected at the time.
        mAMap.clear();// 清理地图上的所有覆盖物
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mDriveRouteResult = result;
                    DrivePath drivePath = mDriveRouteResult.getPaths().get(0);
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, mAMap, drivePath,
                            mDriveRouteResult.getStartPos(),
                            mDriveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);
                    drivingRouteOverlay.setIsColorfulline(false);//是否用颜色展示交通拥堵情况
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToTarget();
                    setText(R.id.tv_driving, AMapUtil.getFriendlyTime((int) drivePath.getDuration()));//获取驾车时间
                } else if (result != null && result.getPaths() == null) {
                    XToast.showShort("没有结果");
                }
            } else {
                // A null result or null path list shows a toast, while an empty path list falls
                // through with no message and no cached result.
                XToast.showShort("没有结果");
            }
        } else {
            // Any non-success code is shown raw as a toast, e.g. a failing search with code 1802
            // shows "1802".
            XToast.showShort("" + errorCode);
        }
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        // Same handling as the bus callback: only a success with at least one path is cached and
        // labelled, and failures are silent.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mWalkRouteResult = result;
                    WalkPath walkPath = mWalkRouteResult.getPaths().get(0);
                    setText(R.id.tv_walk, AMapUtil.getFriendlyTime((int) walkPath.getDuration()));//获取步行时间
                }
            } else if (result != null && result.getPaths() == null) {
            }
        }
    }

    /**
     * No ride search is ever started here, so this callback has nothing to handle.
     */
    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }
}
