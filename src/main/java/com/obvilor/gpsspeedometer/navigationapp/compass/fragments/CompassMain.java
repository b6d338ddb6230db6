/*
 * Runs the compass screen. It first checks for an accelerometer and a magnetometer. It then feeds
 * orientation from SensorTracker into the compass and accelerometer views. Location data from
 * LocationProvider, or cached WeatherSource data as a fallback, fills the address, sun,
 * coordinate, altitude, pressure and temperature readouts. The intent's compassType extra adds
 * either a map that follows network fixes or a camera preview behind the compass. The camera
 * follows the surface callbacks (open on create, resize on change, release on destroy), sensors
 * follow onStart/onStop, and location updates end in onDestroy.
 */
package com.obvilor.gpsspeedometer.navigationapp.compass.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.obvilor.gpsspeedometer.navigationapp.R;
import com.obvilor.gpsspeedometer.navigationapp.compass.data.LocationProvider;
import com.obvilor.gpsspeedometer.navigationapp.compass.data.source.WeatherSource;
import com.obvilor.gpsspeedometer.navigationapp.compass.data.model.SunTimes;
import com.obvilor.gpsspeedometer.navigationapp.compass.data.model.WeatherData;
import com.obvilor.gpsspeedometer.navigationapp.compass.sensor.SensorChecker;
import com.obvilor.gpsspeedometer.navigationapp.compass.sensor.SensorTracker;
import com.obvilor.gpsspeedometer.navigationapp.compass.sensor.view.AccelerometerView;
import com.obvilor.gpsspeedometer.navigationapp.compass.sensor.view.CompassView2;
import com.obvilor.gpsspeedometer.navigationapp.compass.util.NavUtils;
import com.obvilor.gpsspeedometer.navigationapp.model.MapMode;

import java.util.Locale;

public class CompassMain extends AppCompatActivity implements
        SurfaceHolder.Callback, OnMapReadyCallback, LocationProvider.Callback, SensorTracker.SensorListener {

    /**
     * Open camera, set in surfaceCreated and cleared in surfaceDestroyed; it is null while no
     * camera is held, which updatePreviewSize and surfaceDestroyed both check.
     */
    Camera camera;
    SurfaceView previewSurface;
    SurfaceHolder previewHolder;
    /**
     * Made visible only in MAP mode before the map is set up.
     */
    private RelativeLayout mapContainer;
    private TextView addressView;
    private TextView sunriseView;
    private TextView sunsetView;
    private TextView lonLatView;
    private TextView altitudeView;
    private TextView pressureView;
    private TextView tempView;
    private CompassView2 compassView;
    private AccelerometerView accelerometerView;


    /**
     * These three stay null when the required sensors are missing, because onCreate then skips
     * creating them; onStart, onStop and onDestroy check for that.
     */
    private WeatherSource weatherSource;
    private LocationProvider locationProvider;
    private SensorTracker sensorTracker;

    /**
     * Null until onMapReady; location fixes that arrive before then do not move the map.
     */
    GoogleMap googleMap;

    /**
     * Hides the two overlay views and clears the layout's background so the camera surface shows
     * through. It then registers this activity as the surface callback, which is what leads to
     * surfaceCreated opening the camera.
     */
    private void setupCameraPreview() {

        findViewById(R.id.view2).setVisibility(View.GONE);
        findViewById(R.id.view).setVisibility(View.GONE);
        findViewById(R.id.linearLayout2).setBackgroundColor(Color.TRANSPARENT);

        previewSurface = findViewById(R.id.preview);
        previewSurface.setVisibility(View.VISIBLE);

        previewHolder = previewSurface.getHolder();
        previewHolder.addCallback(this);
        previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Both sensors are needed; either one alone fails the check.
     */
    private boolean hasRequiredSensors(){
        return SensorChecker.hasAccelerometer(this) && SensorChecker.hasMagnetometer(this);
    }

    /**
     * OK finishes the activity; in this case onCreate has created no trackers, views or location
     * sources.
     */
    private void showUnsupportedSensorsDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your device unsupported Accelerometer sensor and Magnetometer");
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                CompassMain.this.finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The map arrives asynchronously in onMapReady, while location updates start at once, so fixes
     * that come before the map is ready are skipped.
     */
    private void setupMap(){
        SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        map.getMapAsync(this);
        startLocationUpdates();
    }

    /**
     * Returns without registering when the location service is missing, the network provider is
     * off, or neither fine nor coarse location permission is granted.
     */
    @SuppressLint("MissingPermission")
    private void startLocationUpdates() {
        String provider;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if(locationManager == null) {
            return;
        }
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!isNetworkEnabled){
            return;
        }
        int fineLocationPermission = ActivityCompat.checkSelfPermission(CompassMain.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ActivityCompat.checkSelfPermission(CompassMain.this, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED && coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }

            if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else {
                Toast.makeText(this, "Cannot Find Location", Toast.LENGTH_SHORT).show();
                return;
            }
        // Updates come at least 2000 ms apart and only after moving at least 5000 m.
        locationManager.requestLocationUpdates(provider, 2000, 5000, locationListener);
    }
    /**
     * Centres the map on each fix at zoom 15 once the map exists; the status and provider
     * callbacks are left empty.
     */
    android.location.LocationListener locationListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LatLng latLng;
                if(googleMap != null){
                    latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(latLng, 15);
                    googleMap.moveCamera(update);
                }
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
    };

    /**
     * Must run after setContentView and before any readout is written. Selecting the address view
     * lets it scroll as a marquee if its layout asks for one.
     */
    private void bindViews() {
        addressView = findViewById(R.id.txt_address);
        addressView.setSelected(true);
        sunriseView = findViewById(R.id.txt_sunrise);
        sunsetView = findViewById(R.id.txt_sunset);
        lonLatView = findViewById(R.id.txt_lon_lat);
        altitudeView = findViewById(R.id.txt_altitude);
        compassView = findViewById(R.id.compass_view);
        accelerometerView = findViewById(R.id.accelerometer_view);
        pressureView = findViewById(R.id.txt_pressure);
        tempView = findViewById(R.id.txt_temp);
        mapContainer = findViewById(R.id.mapView);
    }

    /**
     * The dialog can't be cancelled, so the user must choose. Yes opens the system location
     * settings under request code 1002, which onActivityResult answers by requesting location
     * again. No only closes the dialog.
     */
    private void showGpsDisabledDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 1002);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Azimuth alone goes only to the compass; full orientation updates below go to both views.
     */
    @Override
    public void onAzimuthChanged(float azimuth) {
        compassView.getSensorValue().setAzimuth(azimuth);
    }

    @Override
    public void onOrientationChanged(float azimuth, float pitch, float roll) {
        compassView.getSensorValue().setOrientation(azimuth, pitch, roll);
        accelerometerView.getSensorValue().setOrientation(azimuth, pitch, roll);
    }

    /**
     * Does nothing until the holder has a surface, or when surfaceCreated could not open the
     * camera. A failing stopPreview is ignored because the preview may not be running yet.
     */
    public void updatePreviewSize(int viewWidth, int viewHeight) {
        if (previewHolder.getSurface() == null || camera == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (Exception e) {
        }
        Camera.Parameters parameters = camera.getParameters();

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        // Width and height are swapped for rotations 0 and 180. For example, a 1080×1920 portrait
        // surface asks for a 1920×1080 preview. Rotation 0 also turns the image 90 degrees and
        // rotation 270 turns it 180.
        if (display.getRotation() == Surface.ROTATION_0) {
            parameters.setPreviewSize(viewHeight, viewWidth);
            camera.setDisplayOrientation(90);
        }

        if (display.getRotation() == Surface.ROTATION_90) {
            parameters.setPreviewSize(viewWidth, viewHeight);
        }

        if (display.getRotation() == Surface.ROTATION_180) {
            parameters.setPreviewSize(viewHeight, viewWidth);
        }

        if (display.getRotation() == Surface.ROTATION_270) {
            parameters.setPreviewSize(viewWidth, viewHeight);
            camera.setDisplayOrientation(180);
        }
        // A size the camera does not support is refused, and the preview keeps its last size.
        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
        }
        // A failure restarting the preview leaves it stopped, and the user is told.
        try {
            camera.setPreviewDisplay(previewHolder);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "Can't Access The Camera!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the default camera and starts it at a fixed 352×288 preview. surfaceChanged follows
     * and replaces that size through updatePreviewSize. If opening fails, camera stays null and
     * later resizing does nothing.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            System.err.println(e);
            return;
        }
        Camera.Parameters param;
        param = camera.getParameters();
        param.setPreviewSize(352, 288);
        camera.setParameters(param);
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            System.err.println(e);
            return;
        }
    }

    /**
     * Releasing here gives the camera back to the system when the surface goes away. Clearing the
     * field marks it as closed; a camera that never opened has nothing to release.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * w and h are the surface's new size in pixels, passed on as the view size for the preview.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        updatePreviewSize(w, h);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    /**
     * A null model means no fresh data, so the data last stored by WeatherSource is used instead.
     * If that is also null, the readouts keep their current text. Sun times are written only when
     * present.
     */
    @Override
    public void onLocationDataChanged(WeatherData model) {
        if (model == null) {
            model = weatherSource.load();
        }
        if (model != null) {
            SunTimes sunTimes = model.getSunTimes();
            if (sunTimes != null) {
                sunriseView.setText(sunTimes.getSunrise());
                sunsetView.setText(sunTimes.getSunset());
            }

            // Pressure value and its unit on two lines.
            pressureView.setText(String.format(Locale.US, "%s\nhPa", model.getPressure()));
            tempView.setText(NavUtils.formatTemperature(model.getTemperature()));
            addressView.setText(model.getAddress());

            float lat = model.getLatitude();
            float lon = model.getLongitude();
            // Each coordinate becomes degrees-minutes-seconds text plus a compass letter from
            // getDirection.
            String latText = NavUtils.formatDegreesMinutes(lat) + " " + NavUtils.getDirection(lat);
            String lonText = NavUtils.formatDegreesMinutes(lon) + " " + NavUtils.getDirection(lon);
            lonLatView.setText(String.format("%s\n%s", latText, lonText));

            double alt = model.getAltitude();
            // The long cast truncates toward zero, e.g. 123.9 shows as "123 m".
            altitudeView.setText(String.format(Locale.US, "%d m", (long) alt));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1002 comes only from the GPS dialog; location is requested again whatever result the
        // settings screen returns.
        if (requestCode == 1002) {
            locationProvider.requestLocation();
        }
    }

    /**
     * Views are bound before any readout is written. The sensor check gates everything else, so
     * without sensors only the closing dialog runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.compass_fragment);
        // Portrait is locked except on API 26 exactly, where orientation is left to the system.
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        bindViews();

        if(hasRequiredSensors()) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // MAP shows the map. AR shows the camera preview, but first asks for camera
                // permission under request code 0, and onRequestPermissionsResult then finishes
                // the setup. Any other mode sets up neither.
                MapMode compassType = (MapMode) extras.getSerializable("compassType");
                assert compassType != null;
                switch (compassType) {
                    case MAP:
                        mapContainer.setVisibility(View.VISIBLE);
                        setupMap();
                        break;
                    case AR:
                        int cameraPermission = ActivityCompat.checkSelfPermission(CompassMain.this, android.Manifest.permission.CAMERA);
                        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                            String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
                            ActivityCompat.requestPermissions(CompassMain.this, cameraPermissions, 0);
                        } else {
                            setupCameraPreview();
                        }
                        break;
                }
            }
            weatherSource = new WeatherSource(this);
            locationProvider = new LocationProvider(this);
            // LocationProvider reports back through onLocationDataChanged.
            locationProvider.setCallback(this);
            locationProvider.requestLocation();

            // Listening starts in onStart, which runs after onCreate.
            sensorTracker = new SensorTracker(this);
            sensorTracker.setListener(this);

            // The GPS prompt appears only with a network connection; offline, only a toast is
            // shown.
            if (!NavUtils.isNetworkConnected(this)) {
                Toast.makeText(this, "No internet access", Toast.LENGTH_SHORT).show();
            } else {
                LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGpsDisabledDialog();
                }
            }
            // Fills the readouts from stored data straight away, before any fresh location
            // arrives.
            onLocationDataChanged(null);
        }else{
            showUnsupportedSensorsDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 0 is the camera request from onCreate, and an empty result counts as
        // denied. All other codes are passed to LocationProvider.
        if(requestCode == 0){
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setupCameraPreview();
            } else {
                Toast.makeText(this, "Can't Access The Camera!", Toast.LENGTH_SHORT).show();
            }
        }else{
            locationProvider.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sensors listen only between onStart and onStop; the null check covers screens where
        // onCreate found no sensors.
        if (sensorTracker != null) {
            sensorTracker.start();
        }
    }

    @Override
    public void onStop() {
        if (sensorTracker != null) {
            sensorTracker.stop();
        }
        super.onStop();
    }

    /**
     * The map's and the readouts' location updates end with the screen, so a closed or recreated
     * screen gets no more fixes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(locationListener);
        if (locationProvider != null) {
            locationProvider.stop();
        }
    }
}
