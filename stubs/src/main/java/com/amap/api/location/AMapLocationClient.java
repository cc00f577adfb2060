// Stand-in for Gaode location: AMapLocationClient (reports the last fix Android's LocationManager has, on the main thread).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) this.option = option;
    }

    /** Delivers one result per start: the device's newest last fix, else an error. */
    public void startLocation() {
        // Unlike the Gaode client, which keeps reporting at the option's interval until stopped,
        // this posts a single callback per start.
        started = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                AMapLocation location = getLastKnownLocation();
                if (listener != null) listener.onLocationChanged(location);
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }

    /**
     * The Gaode SDK answers from its own cached fix; this reads Android's per-provider last known
     * locations instead, so no fresh fix is ever requested.
     */
    public AMapLocation getLastKnownLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "no location service");
        String[] providers;
        switch (option.getLocationMode()) {
            case Device_Sensors:
                providers = new String[]{LocationManager.GPS_PROVIDER};
                break;
            case Battery_Saving:
                providers = new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
                break;
            default:
                providers = new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        }
        Location best = null;
        boolean denied = false;
        for (String p : providers) {
            try {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException e) {
                denied = true;
            } catch (IllegalArgumentException e) {
                // provider not present on this device
            }
        }
        if (best != null) return new AMapLocation(best.getLatitude(), best.getLongitude(), best.getTime(), best.getAccuracy(), best.getProvider());
        return denied ? new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "location permission missing")
                : new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES, "no location fix available");
    }
}
