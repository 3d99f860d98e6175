/*
 * Provides one location per request through a process-wide singleton bound to the application
 * context. requestLocation returns silently without fine or coarse permission. It then prefers any
 * cached fix from an enabled provider, delivered synchronously on the calling thread. Only when
 * there is none does it ask the network provider, or the GPS provider if network is off, for a
 * single update on the main looper. If no cached fix exists and neither provider is enabled, the
 * listener is never called.
 */
package com.calmerel.lightidlib.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Gives the device location once: the last known fix, or else the next network/GPS fix.
 */
public class LocationHelper {
    private static LocationHelper instance;
    private final Context context;

    public interface LocationUpdateListener {
        void onLocation(Location location);
    }

    private LocationHelper(Context context) {
        // Keeps the application context, so the static instance does not hold a caller's Activity
        // alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context);
        }
        return instance;
    }

    /**
     * Does nothing without a location permission.
     */
    public void requestLocation(final LocationUpdateListener listener) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.info("no location permission");
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return;
        }
        // Providers are tried in the order getProviders returns them. The first non-null cached
        // fix wins, however old it is.
        for (String provider : lm.getProviders(true)) {
            Location last = lm.getLastKnownLocation(provider);
            if (last != null) {
                listener.onLocation(last);
                return;
            }
        }
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            if (lm.isProviderEnabled(provider)) {
                // The single update is delivered on the main looper, so the listener runs on the
                // main thread even when the request came from elsewhere.
                lm.requestSingleUpdate(provider, new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        listener.onLocation(location);
                    }

                    @Override
                    public void onStatusChanged(String p, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String p) {
                    }

                    @Override
                    public void onProviderDisabled(String p) {
                    }
                }, Looper.getMainLooper());
                return;
            }
        }
    }
}
