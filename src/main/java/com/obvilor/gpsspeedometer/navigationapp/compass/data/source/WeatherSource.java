/*
 * Writes every field of a WeatherData under its own key in the private "weather" preferences file,
 * and load rebuilds a WeatherData from those keys.
 */
package com.obvilor.gpsspeedometer.navigationapp.compass.data.source;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvilor.gpsspeedometer.navigationapp.compass.data.model.SunTimes;
import com.obvilor.gpsspeedometer.navigationapp.compass.data.model.WeatherData;

/**
 * Keeps the last WeatherData in SharedPreferences, so the compass can show it before a new fix.
 */
public class WeatherSource {
    private final SharedPreferences prefs;

    public WeatherSource(Context context) {
        prefs = context.getSharedPreferences("weather", Context.MODE_PRIVATE);
    }

    public void save(WeatherData data) {
        // All keys go into one edit, so a later load sees them as one set; apply() writes to disk
        // in the background.
        prefs.edit()
                .putFloat("latitude", data.getLatitude())
                .putFloat("longitude", data.getLongitude())
                .putLong("altitude", Double.doubleToRawLongBits(data.getAltitude()))
                .putString("address", data.getAddress())
                .putFloat("pressure", data.getPressure())
                .putFloat("temperature", data.getTemperature())
                .putString("sunrise", data.getSunTimes().getSunrise())
                .putString("sunset", data.getSunTimes().getSunset())
                .apply();
    }

    /**
     * The kept data, or null when none was kept.
     */
    public WeatherData load() {
        // save always writes latitude, so its presence marks that a record was saved.
        if (!prefs.contains("latitude")) {
            return null;
        }
        return new WeatherData(prefs.getFloat("latitude", 0), prefs.getFloat("longitude", 0),
                Double.longBitsToDouble(prefs.getLong("altitude", 0)), prefs.getString("address", ""),
                prefs.getFloat("pressure", 0), prefs.getFloat("temperature", 0),
                new SunTimes(prefs.getString("sunrise", ""), prefs.getString("sunset", "")));
    }
}
