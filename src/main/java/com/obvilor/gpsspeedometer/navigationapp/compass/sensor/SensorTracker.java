package com.obvilor.gpsspeedometer.navigationapp.compass.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Works out the phone's orientation from the accelerometer and the magnetometer between start()
 * and stop(), and reports it in degrees: the azimuth from 0 to 360 (where the top edge points when
 * the phone lies flat, where the camera looks when it is held up), pitch and roll as signed angles.
 */
public class SensorTracker implements SensorEventListener {

    public interface SensorListener {
        void onAzimuthChanged(float azimuth);

        void onOrientationChanged(float azimuth, float pitch, float roll);
    }

    private final SensorManager sensorManager;
    private SensorListener listener;
    private float[] gravity;
    private float[] geomagnetic;

    public SensorTracker(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setListener(SensorListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Without either sensor, onSensorChanged never gets past its null checks and nothing is
        // reported.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The array is copied because the framework reuses the event's values for later
            // events.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        float[] rotation = new float[9];
        // Nothing is reported until both sensors have given a reading, nor when getRotationMatrix
        // fails, e.g. in free fall.
        if (gravity == null || geomagnetic == null || listener == null
                || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        // This holds azimuth, pitch and roll, in radians.
        float[] orientation = SensorManager.getOrientation(rotation, new float[3]);
        float heading = orientation[0];
        // Held more upright than flat (pitched past 45 degrees), the top edge points at the sky:
        // the heading is then the direction the camera looks.
        if (Math.abs(orientation[1]) > Math.PI / 4) {
            float[] camera = new float[9];
            // Remapping X and Z makes the phone's back the pointing axis, so the heading follows
            // the camera.
            SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_X, SensorManager.AXIS_Z, camera);
            heading = SensorManager.getOrientation(camera, new float[3])[0];
        }
        // getOrientation gives -pi to pi; -pi/2 becomes -90 degrees and then 270.
        float azimuth = ((float) Math.toDegrees(heading) + 360f) % 360f;
        float pitch = (float) Math.toDegrees(orientation[1]);
        float roll = (float) Math.toDegrees(orientation[2]);
        listener.onAzimuthChanged(azimuth);
        listener.onOrientationChanged(azimuth, pitch, roll);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
