/*
 * Both checks ask the system SensorManager for a default sensor of the type; each is false when
 * the device has none of that type or no SensorManager is available.
 */
package com.obvilor.gpsspeedometer.navigationapp.compass.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Tells whether the device has the sensors the compass needs.
 */
public class SensorChecker {

    public static boolean hasAccelerometer(Context context) {
        return hasSensor(context, Sensor.TYPE_ACCELEROMETER);
    }

    public static boolean hasMagnetometer(Context context) {
        return hasSensor(context, Sensor.TYPE_MAGNETIC_FIELD);
    }

    private static boolean hasSensor(Context context, int type) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A null SensorManager is read as no sensor.
        return sensorManager != null && sensorManager.getDefaultSensor(type) != null;
    }
}
