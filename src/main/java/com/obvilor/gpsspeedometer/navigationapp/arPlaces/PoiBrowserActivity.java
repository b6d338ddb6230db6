/*
 * On each location fix it asks the Geocoder for nearby addresses, replaces the label views with
 * one per address and tags each label with its bearing from the fix. SensorTracker's azimuth
 * readings then move every label through placeLabels, so labels follow the heading between fixes.
 * The camera preview lives as long as the SurfaceView's surface: opened in surfaceCreated and
 * released in surfaceDestroyed. Sensors run from onStart to onStop, while location updates go on
 * until onDestroy.
 */
package com.obvilor.gpsspeedometer.navigationapp.arPlaces;

import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvilor.gpsspeedometer.navigationapp.R;
import com.obvilor.gpsspeedometer.navigationapp.compass.sensor.SensorTracker;
import com.obvilor.gpsspeedometer.navigationapp.compass.util.NavUtils;
import com.obvilor.gpsspeedometer.navigationapp.location.LocationTracker;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Shows the places around the fix over the camera preview: each label gives the place's name, its
 * distance and its direction, and sits across the screen where its bearing lies relative to the
 * phone's heading. Places outside the view angle are hidden.
 */
public class PoiBrowserActivity extends AppCompatActivity implements
        SurfaceHolder.Callback, LocationTracker.LocationCallback, SensorTracker.SensorListener {

    /** Places up to this many degrees either side of the heading are on screen. */
    private static final float HALF_VIEW_ANGLE = 30f;
    /**
     * Most addresses asked of the Geocoder per fix.
     */
    private static final int MAX_PLACES = 5;

    private Camera camera;
    private FrameLayout labelLayer;
    private TextView statusText;
    private LocationTracker locationTracker;
    private SensorTracker sensorTracker;
    /**
     * Latest heading in degrees; 0 until the first reading, so labels are first placed as if
     * facing north.
     */
    private float azimuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_browser);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        labelLayer = findViewById(R.id.labels);
        statusText = findViewById(R.id.status);
        statusText.setText("Waiting For Location");
        ((SurfaceView) findViewById(R.id.preview)).getHolder().addCallback(this);
        sensorTracker = new SensorTracker(this);
        sensorTracker.setListener(this);
        // The tracker starts updates in its constructor, and only if location permission is
        // already granted.
        locationTracker = new LocationTracker(this, this);
    }

    @Override
    public void onLocationReceived(Location location) {
        List<Address> addresses;
        try {
            addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), MAX_PLACES);
        } catch (IOException e) {
            addresses = null;
        }
        // Old labels are removed before the empty check, so a fix with no places also clears the
        // previous ones.
        labelLayer.removeAllViews();
        if (addresses == null || addresses.isEmpty()) {
            statusText.setText("No Places Found Around You");
            statusText.setVisibility(View.VISIBLE);
            return;
        }
        statusText.setVisibility(View.GONE);
        for (Address address : addresses) {
            Location place = new Location("geocoder");
            place.setLatitude(address.getLatitude());
            place.setLongitude(address.getLongitude());
            // bearingTo gives -180 to 180; adding 360 and taking the remainder maps it to 0 to 360
            // like the azimuth, e.g. -90 becomes 270.
            float bearing = (location.bearingTo(place) + 360f) % 360f;
            String name = address.getFeatureName() != null ? address.getFeatureName() : address.getAddressLine(0);
            TextView label = new TextView(this);
            label.setText(String.format(Locale.US, "%s\n%s %s", name, formatDistance(location.distanceTo(place)), NavUtils.getDirection(bearing)));
            // The bearing rides on the view's tag so placeLabels can reposition the label without
            // a separate list; it is read back as a Float.
            label.setTag(bearing);
            label.setBackgroundColor(0x99000000);
            label.setTextColor(0xFFFFFFFF);
            labelLayer.addView(label, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        placeLabels();
    }

    private static String formatDistance(float metres) {
        // Under 1 km in whole metres, e.g. 850 gives "850 m"; otherwise kilometres to one decimal,
        // e.g. 1500 gives "1.5 km".
        return metres < 1000 ? String.format(Locale.US, "%.0f m", metres) : String.format(Locale.US, "%.1f km", metres / 1000f);
    }

    /**
     * A label's x follows its bearing relative to the heading, from the left edge at
     * -HALF_VIEW_ANGLE to the right edge at +HALF_VIEW_ANGLE; labels are stacked down the screen
     * so they do not cover each other.
     */
    private void placeLabels() {
        int count = labelLayer.getChildCount();
        for (int i = 0; i < count; i++) {
            View label = labelLayer.getChildAt(i);
            // Brings bearing minus heading into -180 to 180 so crossing north does not flip the
            // side; Java's % keeps the sign, hence the +540. Example: bearing 10, azimuth 350:
            // (10-350)%360 = -340, +540 = 200, %360 = 200, -180 = 20, so the place is 20 degrees
            // to the right.
            float relative = (((Float) label.getTag() - azimuth) % 360f + 540f) % 360f - 180f;
            if (Math.abs(relative) > HALF_VIEW_ANGLE) {
                label.setVisibility(View.INVISIBLE);
                continue;
            }
            label.setVisibility(View.VISIBLE);
            // With relative 20 and a half angle of 30, (20/30+1)/2 is about 0.83, so the label's
            // centre sits at 83% of the layer's width.
            label.setX((relative / HALF_VIEW_ANGLE + 1f) / 2f * labelLayer.getWidth() - label.getWidth() / 2f);
            // Label i of count goes at (i+1)/(count+1) of the height, e.g. with 5 labels the first
            // at 1/6 and the last at 5/6.
            label.setY(labelLayer.getHeight() * (i + 1f) / (count + 1f));
        }
    }

    @Override
    public void onAzimuthChanged(float azimuth) {
        this.azimuth = azimuth;
        // Every heading reading repositions all labels; no new geocoding happens here.
        placeLabels();
    }

    @Override
    public void onOrientationChanged(float azimuth, float pitch, float roll) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        sensorTracker.start();
    }

    @Override
    protected void onStop() {
        sensorTracker.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        locationTracker.stopUpdates();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            // Turns the preview to match the portrait lock set in onCreate.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // camera stays null when opening failed in surfaceCreated, leaving nothing to release.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
