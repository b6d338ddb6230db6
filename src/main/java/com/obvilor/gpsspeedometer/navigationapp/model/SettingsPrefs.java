/*
 * Wraps the private "settings" SharedPreferences file with typed getters and setters for four
 * keys. Each setter writes one key through apply(), which updates the in-memory values at once and
 * saves to disk in the background, so a getter called right after a setter already sees the new
 * value. A key that was never set reads as km/h, a limit of 80, or the warning off.
 */
package com.obvilor.gpsspeedometer.navigationapp.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvilor.gpsspeedometer.navigationapp.SpeedUnits;

/**
 * The user's settings, kept in SharedPreferences: speed unit, speed warning limit and whether the
 * warning is on, and whether the compass is shown over a map.
 */
public class SettingsPrefs {
    private static final String UNIT = "unit";
    private static final String WARNING_LIMIT = "warningLimit";
    private static final String WARNING_ENABLED = "warningEnabled";
    private static final String COMPASS_FOR_MAP = "compassForMap";
    private final SharedPreferences prefs;

    public SettingsPrefs(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public String getUnit() {
        return prefs.getString(UNIT, SpeedUnits.speedKmh);
    }

    public void setUnit(String unit) {
        prefs.edit().putString(UNIT, unit).apply();
    }

    public int getWarningLimit() {
        return prefs.getInt(WARNING_LIMIT, 80);
    }

    public void setWarningLimit(int limit) {
        prefs.edit().putInt(WARNING_LIMIT, limit).apply();
    }

    public boolean isWarningEnabled() {
        return prefs.getBoolean(WARNING_ENABLED, false);
    }

    public void setWarningEnabled(boolean enabled) {
        prefs.edit().putBoolean(WARNING_ENABLED, enabled).apply();
    }

    /**
     * There is no getter for this key here; SubMenuTest reads "compassForMap" straight from the
     * "settings" file.
     */
    public void setCompassForMap(boolean compassForMap) {
        prefs.edit().putBoolean(COMPASS_FOR_MAP, compassForMap).apply();
    }
}
