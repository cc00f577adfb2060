/*
 * Wraps the AMap location client in a lazily created singleton that takes single, high-accuracy
 * fixes. The listener subclass turns a successful fix into a LocationInfo, stores it through
 * UserManager, and then calls hook methods that callers override. The distance helpers read that
 * stored location back to format the straight-line distance to a point. Two launchers hand a
 * destination to the AMap app through URI intents, but only when that app's package is installed.
 */
package com.ixrania.hangout.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.ixrania.hangout.App;
import com.ixrania.hangout.UserManager;
import com.ixrania.hangout.bean_local.LocationInfo;

import java.text.DecimalFormat;

public class MapUtil {

    /**
     * Set only by getInstance, which is the only place that creates the instance.
     */
    private static MapUtil mapUtil;
    /**
     * Created on the first locate call and reused by later calls.
     */
    private AMapLocationClient mAMapLocationClient;

    /**
     * Because once-location is enabled in initAMap, each startLocation call produces a single fix,
     * which is delivered to the listener registered here.
     */
    public void locate(XLocationListener listener) {
        if (mAMapLocationClient == null)
            initAMap();
        mAMapLocationClient.setLocationListener(listener);
        mAMapLocationClient.startLocation();
    }

    /**
     * Builds the client from the application context, not a caller's context, so the singleton
     * holds no reference to a screen.
     */
    private void initAMap() {
        mAMapLocationClient = new AMapLocationClient(App.getInstance());
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
        mLocationOption.setOnceLocation(true); //每次定位只定位一次
        mAMapLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Synchronized so that two threads calling it for the first time still create only one
     * instance.
     */
    public static synchronized MapUtil getInstance() {
        if (mapUtil == null)
            mapUtil = new MapUtil();
        return mapUtil;
    }


    /**
     * Straight-line distance from the saved user location to the given point: whole metres below
     * 1 km, else kilometres with two decimals. Returns "" when no location has been saved yet.
     * Example: 350 m gives "350m", 2500 m gives "2.50km".
     */
    public static String getDistance(double lat, double lng) {
        LatLng latLng = new LatLng(lat, lng);
        LocationInfo locationInfo = UserManager.getInstance().getLocationInfo();
        String distanceText = "";
        if (!locationInfo.isEmpty()) {
            // Returns metres between the saved position and the target point.
            float distance = AMapUtils.calculateLineDistance(new LatLng(locationInfo.latitude, locationInfo.longitude), latLng);
            DecimalFormat df = new DecimalFormat("#0.00");
            // Raises very short distances to 10 m, so 3 m reads "10m".
            if (distance < 10) {
                distance = 10;
            }
            // The int cast truncates, so 999.9 m reads "999m". From 1000 m up, the value is
            // divided by 1000 and formatted to two decimals, so 1999.6 m becomes "2.00km".
            distanceText = distance < 1000
                    ? (int) distance + "m"
                    : df.format(distance / 1000) + "km";
        }
        return distanceText;
    }

    /**
     * Expects "longitude,latitude": split[0] is passed as lng and split[1] as lat, so
     * "116.40,39.90" becomes getDistance(39.90, 116.40). Any part count other than two gives "". A
     * non-numeric part throws NumberFormatException from parseDouble.
     */
    public static String getDistance(String userLocation) {
        String distanceText = "";
        if (!TextUtils.isEmpty(userLocation)) {
            String[] split = userLocation.split(",");
            if (split.length == 2)
                distanceText = getDistance(Double.parseDouble(split[1]), Double.parseDouble(split[0]));
        }
        return distanceText;
    }


    /**
     * Callers subclass this and override onLocationSuccess and onLocationError. A null location
     * produces neither callback.
     */
    public static class XLocationListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    double latitude = aMapLocation.getLatitude();
                    double longitude = aMapLocation.getLongitude();
                    // The fix time is taken from the AMap result. City, address, AOI and POI names
                    // are filled in afterwards.
                    LocationInfo location = new LocationInfo(latitude, longitude, aMapLocation.getTime());
                    location.city = aMapLocation.getCity();
                    location.address = aMapLocation.getAddress();
                    location.aoi = aMapLocation.getAoiName();
                    location.poi = aMapLocation.getPoiName();
                    // The fix is stored before the hook runs, so code inside onLocationSuccess
                    // already sees the new location through UserManager and getDistance.
                    UserManager.getInstance().updateLocationInfo(location);
                    // The last flag is always false from this class.
                    onLocationSuccess(location, false);
                    XLog.showLog(JSONObject.toJSONString(aMapLocation));
                } else {
                    //定位失败
                    onLocationError();
                    // The error code and message are only logged. onLocationError receives no
                    // details.
                    XLog.e("location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }
            }
        }

        /**
         * Empty by default, so a subclass that doesn't override it ignores the result.
         */
        public void onLocationSuccess(LocationInfo location, boolean last) {
        }

        public void onLocationError() {
        }
    }


    /**
     * Opens AMap route planning to the destination dlat/dlon, passing dev=0 and the caller's type
     * as t. Without the app installed, it only shows a toast. The address goes through Uri.encode
     * so spaces, '&' or non-ASCII text can't break the query string.
     */
    public static void skipAMapRoutePlan(Context context, double lat, double lon, String address, int type) {
        if (!XCommonUtil.appIsInstalled(context, "com.autonavi.minimap")) {
            XToast.showShort("抱歉,检测到您尚未安装高德地图");
        } else {
            StringBuffer stringBuffer = new StringBuffer("amapuri://route/plan/?sourceApplication=")
                    .append("HangOut")
                    .append("&dev=")
                    .append(0)
                    .append("&dlat=")
                    .append(lat)
                    .append("&dlon=")
                    .append(lon)
                    .append("&dname=")
                    .append(Uri.encode(address))
                    .append("&t=")
                    .append(type);
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(stringBuffer.toString()));
            // Restricting the intent to the AMap package keeps any other app from handling the
            // URI.
            intent.setPackage("com.autonavi.minimap");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity.
            context.startActivity(intent);
        }
    }


    public static void skipAMapNavigation(Context context, double lat, double lon, String address, int type) {
        if (!XCommonUtil.appIsInstalled(context, "com.autonavi.minimap")) {
            XToast.showShort("抱歉,检测到您尚未安装高德地图");
        } else {
            StringBuffer stringBuffer = new StringBuffer("androidamap://navi/?sourceApplication=")
                    .append("HangOut")
                    .append("&dev=")
                    .append(0)
                    .append("&lat=")
                    .append(lat)
                    .append("&lon=")
                    .append(lon)
                    .append("&poiname=")
                    .append(Uri.encode(address))
                    .append("&style=")
                    .append(0)
                    .append("&t=")
                    .append(type);
            Intent intent = new Intent("android.intent.action.VIEW",
                    Uri.parse(stringBuffer.toString()));
            intent.setPackage("com.autonavi.minimap");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivity(intent);
        }
    }

}
