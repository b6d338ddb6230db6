/*
 * Holds the last azimuth, pitch and roll for one view and invalidates that view after each setter,
 * so it redraws with the new values on its next draw pass.
 */
package com.obvilor.gpsspeedometer.navigationapp.compass.sensor.view;

import android.view.View;

/**
 * The orientation a sensor view draws, in degrees; each change redraws the view.
 */
public class SensorValue {
    private final View view;
    private float azimuth;
    private float pitch;
    private float roll;

    /**
     * Package-private: SensorView creates one for itself.
     */
    SensorValue(View view) {
        this.view = view;
    }

    public void setAzimuth(float azimuth) {
        // Pitch and roll keep their last values.
        this.azimuth = azimuth;
        view.invalidate();
    }

    public void setOrientation(float azimuth, float pitch, float roll) {
        this.azimuth = azimuth;
        this.pitch = pitch;
        this.roll = roll;
        view.invalidate();
    }

    public float getAzimuth() {
        return azimuth;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }
}
