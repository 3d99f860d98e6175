package com.calmerel.sucailib.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.calmerel.base.global.AppContext;

/**
 * The device's last known location, as text.
 */
public class LocationUtils {
    private static final LocationUtils instance = new LocationUtils();

    public static LocationUtils getInstance() {
        return instance;
    }

    /**
     * "latitude,longitude" of the newest fix any enabled provider holds; "" without a fix or
     * without the location permission.
     */
    public String getStrLocation() {
        LocationManager lm = (LocationManager) AppContext.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException e) {
            return "";
        }
        return best == null ? "" : best.getLatitude() + "," + best.getLongitude();
    }
}
