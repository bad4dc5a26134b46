/*
 * Delivers one Location to a callback: it compares the cached fixes of the GPS and network
 * providers and passes the newer at once, or, when neither has one, asks the first enabled
 * provider, GPS before network, for a single update.
 */
package com.app.lottery.live.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Finds the device's position: the newest last-known fix of the GPS or network provider, else a
 * single fresh update from an enabled provider. The result gets null when no provider is enabled.
 */
public class CurrentLocation {

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    public void getLocation(Context context, final LocationResult result) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        Location best = null;
        String enabled = null;
        for (String provider : providers) {
            Location last = lm.getLastKnownLocation(provider);
            // Newer by fix time wins; e.g. a GPS fix at 1000 ms and a network fix at 2000 ms gives
            // the network one.
            if (last != null && (best == null || last.getTime() > best.getTime())) {
                best = last;
            }
            if (enabled == null && lm.isProviderEnabled(provider)) {
                enabled = provider;
            }
        }
        if (best != null || enabled == null) {
            result.gotLocation(best);
            return;
        }
        // The callback then comes later on the main looper, and only if the provider reports; no
        // timeout is set.
        lm.requestSingleUpdate(enabled, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                result.gotLocation(location);
            }
        }, Looper.getMainLooper());
    }
}
