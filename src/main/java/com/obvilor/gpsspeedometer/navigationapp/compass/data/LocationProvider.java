/*
 * requestLocation checks permission first; if neither fine nor coarse location is granted it asks
 * through the activity and returns, and the activity must hand the result to
 * onRequestPermissionsResult, which calls requestLocation again on a grant. Once permitted it
 * listens to the barometer, if there is one, and starts or restarts the LocationTracker. Each fix
 * is combined with the latest pressure, a geocoded address, the battery temperature and the sun
 * times, saved through WeatherSource and passed to the callback. stop ends both the barometer and
 * the location updates.
 */
package com.obvilor.gpsspeedometer.navigationapp.compass.data;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.BatteryManager;
import android.support.v4.app.ActivityCompat;

import com.obvilor.gpsspeedometer.navigationapp.compass.data.model.SunTimes;
import com.obvilor.gpsspeedometer.navigationapp.compass.data.model.WeatherData;
import com.obvilor.gpsspeedometer.navigationapp.compass.data.source.WeatherSource;
import com.obvilor.gpsspeedometer.navigationapp.location.LocationTracker;

import net.e175.klaus.solarpositioning.DeltaT;
import net.e175.klaus.solarpositioning.SPA;
import net.e175.klaus.solarpositioning.SunriseTransitSet;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

/**
 * Turns each location fix into WeatherData: the fix, its address, the sun times there on that
 * day, the barometer's pressure and the battery's temperature. Each one is kept with
 * WeatherSource and handed to the callback.
 */
public class LocationProvider implements LocationTracker.LocationCallback, SensorEventListener {

    public interface Callback {
        void onLocationDataChanged(WeatherData model);
    }

    /**
     * The location permission request; the activity hands its result back through
     * onRequestPermissionsResult.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 1001;
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Formats in the zone carried by the ZonedDateTime, which getSunTimes sets to the device's
     * zone.
     */
    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("HH:mm");

    private final Activity activity;
    private final WeatherSource weatherSource;
    private final SensorManager sensorManager;
    private Callback callback;
    private LocationTracker locationTracker;
    /**
     * Last barometer reading; stays 0 on devices without one and before the first reading, and
     * that 0 goes into WeatherData.
     */
    private float pressure;

    public LocationProvider(Activity activity) {
        this.activity = activity;
        this.weatherSource = new WeatherSource(activity);
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void requestLocation() {
        // Asks only when both are denied, so coarse permission alone is enough to go on.
        if (ActivityCompat.checkSelfPermission(activity, PERMISSIONS[0]) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, PERMISSIONS[1]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, LOCATION_PERMISSION_REQUEST);
            return;
        }
        Sensor barometer = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (barometer != null) {
            sensorManager.registerListener(this, barometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        // The tracker's constructor starts updates itself, so only a later call, e.g. after stop,
        // needs startUpdates.
        if (locationTracker == null) {
            locationTracker = new LocationTracker(activity, this);
        } else {
            locationTracker.startUpdates();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation();
        }
    }

    /**
     * Ends the fixes and barometer readings that requestLocation started.
     */
    public void stop() {
        sensorManager.unregisterListener(this);
        if (locationTracker != null) {
            locationTracker.stopUpdates();
        }
    }

    @Override
    public void onLocationReceived(Location location) {
        WeatherData data = new WeatherData((float) location.getLatitude(), (float) location.getLongitude(),
                location.getAltitude(), getAddress(location), pressure, getBatteryTemperature(), getSunTimes(location));
        weatherSource.save(data);
        if (callback != null) {
            callback.onLocationDataChanged(data);
        }
    }

    private String getAddress(Location location) {
        try {
            List<Address> addresses = new Geocoder(activity).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // getMaxAddressLineIndex is -1 when the address has no lines, so this check keeps
            // getAddressLine(0) in range.
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getMaxAddressLineIndex() >= 0) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            // No address: the geocoder has no service or no answer.
        }
        // Empty text rather than null when no address is found or the geocoder throws.
        return "";
    }

    /**
     * In tenths of a degree, as the battery reports it.
     */
    private float getBatteryTemperature() {
        // With a null receiver, registerReceiver registers nothing and returns the last sticky
        // battery broadcast, or null if there is none.
        Intent battery = activity.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
    }

    private static SunTimes getSunTimes(Location location) {
        // The fix's own time picks the day in the device's time zone, so sunrise and sunset are
        // those of that local date.
        ZonedDateTime day = ZonedDateTime.ofInstant(Instant.ofEpochMilli(location.getTime()), ZoneId.systemDefault());
        SunriseTransitSet times = SPA.calculateSunriseTransitSet(day, location.getLatitude(), location.getLongitude(),
                DeltaT.estimate(day.toLocalDate()));
        return new SunTimes(format(times.getSunrise()), format(times.getSunset()));
    }

    /**
     * Polar days and nights have no sunrise or sunset.
     */
    private static String format(ZonedDateTime time) {
        return time == null ? "--:--" : time.format(TIME_FORMAT);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] of a pressure sensor is in hPa.
        pressure = event.values[0];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
