/*
 * Listens to LocationManager and forwards each fix to one callback. The constructor calls
 * startUpdates, so creating a tracker is enough to begin; stopUpdates ends the updates and
 * startUpdates can start them again later.
 */
package com.obvilor.gpsspeedometer.navigationapp.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

/**
 * Hands every fix of the enabled location providers to its callback. Updates start at once when
 * location permission is granted; without it nothing is requested.
 */
public class LocationTracker implements LocationListener {

    public interface LocationCallback {
        void onLocationReceived(Location location);
    }

    private final Context context;
    private final LocationCallback callback;
    private final LocationManager locationManager;

    public LocationTracker(Context context, LocationCallback callback) {
        this.context = context;
        this.callback = callback;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        startUpdates();
    }

    /**
     * Lint's permission warning is silenced because the method checks permission itself before
     * requesting.
     */
    @SuppressLint("MissingPermission")
    public void startUpdates() {
        // Returns without requesting when neither fine nor coarse location is granted; the caller
        // is not told.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // getProviders(true) lists only enabled providers, so one enabled later is not used until
        // startUpdates runs again.
        for (String provider : locationManager.getProviders(true)) {
            // The passive provider is skipped; it only relays fixes that other requests bring in.
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                // At most one update per 1000 ms from each provider, with no minimum distance.
                locationManager.requestLocationUpdates(provider, 1000, 0, this);
            }
        }
    }

    public void stopUpdates() {
        locationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        callback.onLocationReceived(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
