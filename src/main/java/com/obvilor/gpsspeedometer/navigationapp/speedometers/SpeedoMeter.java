/*
 * Runs one speedometer screen that shows GPS speed in one of four styles, chosen by the style
 * passed in the starting intent: an analog gauge, a digital readout, a gauge with a map, or a
 * gauge over the live camera picture. The play check box drives a session. Its first press builds
 * a LocationTracker and shows a blocking loading dialog, and the first fix closes the dialog and
 * starts the Stopwatch. While playing, every fix goes to onLocationReceived, which adds to the
 * distance, average and maximum in the unit held by SettingsPrefs and pushes them to the views.
 * Two handler loops run beside it: a one-second tick that prints the stopwatch, and a
 * quarter-second blink of the warning bell while the speed is over the stored limit. Ending the
 * session, by the end button or a confirmed exit, stops updates and zeroes the totals, and
 * onDestroy stops both loops and the updates.
 */
package com.obvilor.gpsspeedometer.navigationapp.speedometers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.anastr.speedviewlib.SpeedView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.obvilor.gpsspeedometer.navigationapp.R;
import com.obvilor.gpsspeedometer.navigationapp.SpeedUnits;
import com.obvilor.gpsspeedometer.navigationapp.location.LocationTracker;
import com.obvilor.gpsspeedometer.navigationapp.model.SettingsPrefs;
import com.obvilor.gpsspeedometer.navigationapp.model.SpeedometerStyle;
import com.obvilor.gpsspeedometer.navigationapp.model.Stopwatch;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Acts as its own listener for the camera surface, view clicks, check box changes, the map and
 * location fixes, so all of these callbacks share the fields below.
 */
public class SpeedoMeter
        extends AppCompatActivity
        implements SurfaceHolder.Callback, View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnMapReadyCallback, LocationTracker.LocationCallback {
    private SettingsPrefs settings;
    /**
     * True while the play box is checked; only then do fixes change the totals and the tick print
     * the time.
     */
    private boolean tracking = false;
    /**
     * True from startTracking until stopTracking; while set, the play box pauses and resumes the
     * stopwatch instead of starting a new session.
     */
    private boolean sessionStarted = false;
    private LocationTracker tracker;
    private Stopwatch timer;
    private GoogleMap googleMap;
    /**
     * Previous fix used for distance; null before the first counted fix of a session.
     */
    private Location lastLocation = null;
    private Location currentLocation = null;
    /**
     * Session distance in the length unit that goes with the current speed unit; rescaled in place
     * when the unit is switched.
     */
    private double distance = 0;
    /**
     * Last speed, rounded to a whole number in the current unit.
     */
    private int currentSpeed = 0;
    /**
     * Distance per hour over the stopwatch time; stays 0 until more than a minute has elapsed.
     */
    private double averageSpeed = 0;
    private double maxSpeed = 0;
    /**
     * Set from the intent in onCreate and read on every fix to pick which views to update.
     */
    private SpeedometerStyle meterType;

    private RelativeLayout mapLayout;
    private RelativeLayout analogLayout;
    private ConstraintLayout digitalLayout;
    private ImageView warningImage;
    private ImageView terrainButton, defaultMapButton, unitButton, saveButton, endSessionButton, earthButton;
    private TextView mapSpeedText, digitalSpeedText, digitalUnitText, timeText, distanceText, averageText, maxText, limitText, startStopText, alarmText;
    private SpeedView speedView;
    private CheckBox playStopCheck, typeCheck, alarmCheck;
    private Dialog loadingDialog;
    private LinearLayout mainLayout;

    /**
     * Open camera for the AR preview; null whenever it is not open.
     */
    Camera camera;

    SurfaceView previewView;
    SurfaceHolder previewHolder;

    /**
     * Zoom level 14 is fixed; before onMapReady delivers the map the call does nothing.
     */
    private void moveMapTo(LatLng loc) {
        if (googleMap != null) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc, 14));
        }

    }

    // While tracking, the first press only warns; a second press within 2 s exits (back) or ends the session.
    private void confirmExit(boolean backPress) {
        if (tracking) {
            if (!exitPending) {
                Toast.makeText(this, "Traveling In Progress\nPress Again To exit", Toast.LENGTH_SHORT).show();
                exitPending = true;

                // Clearing the flag after 2 s means a later press starts the warning over.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);

                return;
            } else if (backPress) {
                finish();
            } else {
                stopTracking();
            }
        } else {
            finish();
        }
    }

    /**
     * The Yes button opens the system location settings screen; No only closes the dialog, which
     * the back key cannot dismiss because it is not cancelable.
     */
    private void showGpsDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Must run after setContentView, since every lookup is by id in the speed_meter layout; the
     * map is requested asynchronously, so googleMap stays null until onMapReady.
     */
    private void bindViews() {

        mainLayout = findViewById(R.id.mainView);
        mapLayout = findViewById(R.id.mapView);
        digitalLayout = findViewById(R.id.digitalView);
        analogLayout = findViewById(R.id.analogView);

        warningImage = findViewById(R.id.warningImage);

        terrainButton = findViewById(R.id.mapTerrain);
        mapSpeedText = findViewById(R.id.speedmap);
        earthButton = findViewById(R.id.mapEarth);
        defaultMapButton = findViewById(R.id.mapDefault);

        unitButton = findViewById(R.id.unitImage);
        typeCheck = findViewById(R.id.type);
        saveButton = findViewById(R.id.saveTracking);

        endSessionButton = findViewById(R.id.endSessionImage);
        limitText = findViewById(R.id.limitText);
        alarmText = findViewById(R.id.alarmTextView);

        digitalSpeedText = findViewById(R.id.speedTextDigital);
        digitalUnitText = findViewById(R.id.unitTextDigital);

        timeText = findViewById(R.id.timeTextView);
        distanceText = findViewById(R.id.distanceTextView);
        averageText = findViewById(R.id.avgTextView);
        maxText = findViewById(R.id.maxTextView);

        startStopText = findViewById(R.id.startStop);
        playStopCheck = findViewById(R.id.playStopImage);
        alarmCheck = findViewById(R.id.alarmImageView);

        speedView = findViewById(R.id.pointerSpeedometer);
        // 240 is the wide gauge range; the type check box switches between it and 150.
        speedView.setMaxSpeed(240);

        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

        // All check boxes and buttons report to this activity, which tells them apart by view id
        // in onCheckedChanged and onClick.
        playStopCheck.setOnCheckedChangeListener(this);
        alarmCheck.setOnCheckedChangeListener(this);
        typeCheck.setOnCheckedChangeListener(this);
        terrainButton.setOnClickListener(this);
        defaultMapButton.setOnClickListener(this);
        earthButton.setOnClickListener(this);
        endSessionButton.setOnClickListener(this);
        unitButton.setOnClickListener(this);
        // Tapping this layout opens the speed limit dialog.
        findViewById(R.id.linearLayout).setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    /**
     * The loading dialog cannot be cancelled and stays until the first fix arrives in
     * onLocationReceived, which starts the stopwatch at that point, so time counts from the first
     * fix rather than from the press.
     */
    private void startTracking() {
        showLoadingDialog();
        sessionStarted = true;
        // The tick starts now, but it prints nothing while tracking is false.
        timerHandler.post(timerTask);

        tracker = new LocationTracker(this, this);
    }

    private void stopTracking() {
        tracker.stopUpdates();
        timer.stop();
        // Unchecking fires onCheckedChanged while sessionStarted is still true, so that handler
        // only pauses the stopwatch and relabels the button; clearing sessionStarted before this
        // line would make it start a new session instead.
        playStopCheck.setChecked(false);

        sessionStarted = false;

        timerHandler.removeCallbacks(timerTask);
        // The next session starts from zero, as the reset readouts show.
        lastLocation = null;
        distance = 0;
        averageSpeed = 0;
        maxSpeed = 0;
        resetDisplay();
    }

    /**
     * Writes zeroed readouts and the stored limit in the current unit; used at startup, after a
     * session ends, and after a unit switch while not tracking.
     */
    private void resetDisplay() {
        timeText.setText("00:00:00");
        distanceText.setText("0.00" + "\n" + settings.getUnit());
        averageText.setText("0.00" + "\n" + settings.getUnit());
        maxText.setText("0.0" + "\n" + settings.getUnit());
        limitText.setText(String.valueOf(settings.getWarningLimit()));

        speedView.setUnit(settings.getUnit());

        // A unit other than km/h or mph keeps whatever image the unit button already shows.
        if (settings.getUnit().equals(SpeedUnits.speedKmh)) {
            unitButton.setImageResource(R.drawable.ic_kmh);
        } else if (settings.getUnit().equals(SpeedUnits.speedMph)) {
            unitButton.setImageResource(R.drawable.ic_mih);
        }
    }

    /**
     * Which image the next blink tick shows; it flips on every tick.
     */
    boolean bellOn = false;
    Handler blinkHandler = new Handler();
    /**
     * Reposts itself every 250 ms, so the bell alternates images four times a second until
     * stopBlinking removes it.
     */
    Runnable blinkTask = new Runnable() {
        @Override
        public void run() {
            warningImage.setVisibility(View.VISIBLE);
            if (bellOn) {
                bellOn = false;
                warningImage.setImageResource(R.drawable.bell_on);
            } else {
                bellOn = true;
                warningImage.setImageResource(R.drawable.bell_off);
            }
            blinkHandler.postDelayed(blinkTask, 250);
        }
    };

    /**
     * Calling this again while blinking restarts the one posted chain rather than adding another.
     */
    private void startBlinking() {
        blinkHandler.removeCallbacks(blinkTask);
        blinkHandler.postDelayed(blinkTask, 250);
    }

    /**
     * Hides the bell as well as stopping the loop, so it never stays frozen on one image.
     */
    private void stopBlinking() {
        warningImage.setVisibility(View.GONE);
        blinkHandler.removeCallbacks(blinkTask);
    }

    /**
     * Clears the detail and bottom backgrounds so the camera picture shows through them; the
     * camera itself opens in surfaceCreated once the surface exists.
     */
    private void setupPreview() {
        findViewById(R.id.detailLayout).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.bottom).setBackgroundColor(Color.TRANSPARENT);

        previewView = findViewById(R.id.preview);
        previewView.setVisibility(View.VISIBLE);
        previewHolder = previewView.getHolder();
        previewHolder.addCallback(this);
        // Below API 11 the surface type has to be set by hand; later versions set it themselves.
        if (Build.VERSION.SDK_INT < 11) {
            previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * Runs from startTracking until stopTracking or onDestroy removes it, printing the stopwatch
     * once a second.
     */
    Handler timerHandler = new Handler();
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if (tracking) {
                timeText.setText(timer.toString());
            }
            // Reposts even while paused, so printing resumes on the next tick after tracking is
            // set again.
            timerHandler.postDelayed(timerTask, 1000);
        }
    };

    /**
     * A new dialog is built on each call and replaces the one held in the field.
     */
    private void showLoadingDialog() {
        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setCancelable(false);
        loadingDialog.setContentView(R.layout.loading_view);
        loadingDialog.show();
    }

    /**
     * The file name embeds the date and time without colons, which external storage refuses.
     */
    private void saveScreenshot() {
        Date now = new Date();
        CharSequence stamp = android.text.format.DateFormat.format("yyyy-MM-dd_HH-mm-ss", now);

        try {
            // Files go to a Speed Meter folder at the root of external storage, created on first
            // use.
            File dataDir = new File(Environment.getExternalStorageDirectory(), "Speed Meter");
            if (!dataDir.exists()) {
                dataDir.mkdirs();
            }
            String mPath = dataDir.getPath() + "/screenshot " + stamp + ".jpg";

            // The drawing cache holds a render of the whole main layout; it is copied before the
            // cache is turned off, because turning it off releases the cached image.
            mainLayout.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(mainLayout.getDrawingCache());
            mainLayout.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            // Quality 100 is the highest JPEG setting.
            int quality = 100;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            Toast.makeText(getApplicationContext(), "Screenshot saved!", Toast.LENGTH_SHORT).show();
            MediaActionSound sound = new MediaActionSound();
            sound.play(MediaActionSound.SHUTTER_CLICK);
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Screenshot not saved!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called on each surface size change: stops the preview, sets a preview size that matches the
     * display rotation, then restarts the preview on the same holder.
     */
    public void configurePreview(int width, int height) {
        // camera stays null when surfaceCreated could not open it.
        if (previewHolder.getSurface() == null || camera == null)
            return;

        try {
            // Any error from stopping is ignored, so the restart below is still tried.
            camera.stopPreview();
        } catch (Exception e) {
        }

        Camera.Parameters p = camera.getParameters();
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        // In the natural rotation the picture is turned 90 degrees and width and height swap;
        // example: a 1080 by 1920 surface asks for a 1920 by 1080 preview.
        if (display.getRotation() == Surface.ROTATION_0) {
            p.setPreviewSize(height, width);
            camera.setDisplayOrientation(90);
        }
        if (display.getRotation() == Surface.ROTATION_90) {
            p.setPreviewSize(width, height);
        }
        if (display.getRotation() == Surface.ROTATION_180) {
            p.setPreviewSize(height, width);
        }
        // At 270 degrees the size is kept and the picture is turned 180 degrees; at 90 and 180
        // degrees only the size is set.
        if (display.getRotation() == Surface.ROTATION_270) {
            p.setPreviewSize(width, height);
            camera.setDisplayOrientation(180);
        }
        // A size the camera does not support is refused, and the preview keeps its last size.
        try {
            camera.setParameters(p);
        } catch (RuntimeException e) {
        }

        try {
            camera.setPreviewDisplay(previewHolder);
            camera.startPreview();
        } catch (Exception e) {
            Toast.makeText(this, "Can't Access The Camera!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each fix first closes the loading dialog if it is still up and starts the stopwatch, so that
     * happens only for the first fix after startTracking.
     */
    @Override
    public void onLocationReceived(Location location) {
        Log.d("", "onLocationChange: ===============");
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            timer.start();
        }
        // Fixes that arrive while paused are skipped and do not move lastLocation, so the first
        // fix after resuming adds the straight line from the last fix before the pause.
        if (tracking) {
            if (lastLocation == null) {
                lastLocation = location;
            }
            currentLocation = location;
            if (settings.getUnit().equals(SpeedUnits.speedKmh)) {
                // The first fix seeds lastLocation with itself, so its step adds zero distance;
                // from then on each fix adds the straight-line metres to the previous one,
                // converted to the current unit (1000 m per km, 1609.344 m per mile, 1852 m per
                // nautical mile).
                distance += lastLocation.distanceTo(currentLocation) / 1000.0;
                // getSpeed is in metres per second; example: 10 m/s times 3.6 is 36 km/h, and the
                // same fix gives 22 mph and 19 knots in the branches below after rounding.
                double speed = location.getSpeed() * 3.6;
                speed = Math.round(speed);
                currentSpeed = (int) speed;
            } else if (settings.getUnit().equals(SpeedUnits.speedMph)) {
                distance += lastLocation.distanceTo(currentLocation) / 1609.344;
                double speed = location.getSpeed() * 2.23694;
                speed = Math.round(speed);
                currentSpeed = (int) speed;
            } else if (settings.getUnit().equals(SpeedUnits.speedKnots)) {
                distance += lastLocation.distanceTo(currentLocation) / 1852.0;
                double speed = location.getSpeed() * 3.6 * 0.53995680435417;
                speed = Math.round(speed);
                currentSpeed = (int) speed;
            }

            // Elapsed time in hours
            double time = timer.getElapsedMillis() / 3600000.0;

            // The average is computed only after 60 s have elapsed and some distance exists;
            // example: 2.5 km over 15 minutes is 2.5 / 0.25 = 10 km/h. Until then it keeps its
            // last value, which is 0 in a new session.
            if (distance > 0 && timer.getElapsedMillis() / 1000L > 60L) {
                averageSpeed = distance / time;
            }

            // The maximum is kept in the display unit; switching units converts it, the distance
            // and the average.
            if (currentSpeed > maxSpeed) {
                maxSpeed = currentSpeed;
            }


            // The #.## pattern prints at most two decimals without trailing zeros, so a maximum of
            // 55 prints as 55.
            maxText.setText(String.valueOf(new DecimalFormat("#.##").format(maxSpeed) + "\n" + settings.getUnit()));
            // The distance label uses the unit text up to its first slash, or all of it when there
            // is none.
            distanceText.setText(String.valueOf(String.format("%.2f", distance) + "\n" + settings.getUnit().split("/")[0]));
            averageText.setText(String.valueOf(new DecimalFormat("#.##").format(averageSpeed) + "\n" + settings.getUnit()));

            // Moving lastLocation forward here makes the next fix add only its own step.
            lastLocation = currentLocation;

            // MAP, ANALOG and AR all drive the gauge, and MAP also recentres the map and writes
            // the speed on it; DIGITAL updates only its two text views.
            switch (meterType) {
                case MAP:

                    LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());

                    moveMapTo(ll);
                    speedView.speedTo(currentSpeed);
                    mapSpeedText.setText(currentSpeed + " " + settings.getUnit());

                    break;

                case ANALOG:

                    speedView.speedTo(currentSpeed);
                    break;

                case AR:

                    speedView.speedTo(currentSpeed);
                    break;

                case DIGITAL:

                    digitalSpeedText.setText(String.valueOf(currentSpeed));
                    digitalUnitText.setText(settings.getUnit());
                    break;
            }

            // This runs on every fix, so startBlinking restarts the blink while above the limit and
            // stopBlinking clears it once the speed drops or the warning is off.
            if (settings.isWarningEnabled() && currentSpeed > settings.getWarningLimit()) {
                startBlinking();
            } else {
                stopBlinking();
            }
        }
    }

    /**
     * Stores the map for moveMapTo and the map type buttons, which do nothing until this has run.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }


    /**
     * Checks the GPS provider alone and only offers the settings dialog; nothing waits for the
     * answer.
     */
    public void checkGpsEnabled() {
        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!enabled) {
            showGpsDisabledDialog();
        }
    }

    /**
     * Builds a dialog from the dialog layout; its done button checks the text before saving the
     * limit, and the dialog stays open on bad input.
     */
    public void showSpeedLimitDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog, null);
        builder.setView(view);
        final android.support.v7.app.AlertDialog dialog = builder.create();

        final EditText speedLimitInput = view.findViewById(R.id.editText);
        final View done = view.findViewById(R.id.done);

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty text is rejected here, before parsing.
                if (speedLimitInput.getText().toString().equals("")) {


                    Toast.makeText(getApplicationContext(), "Please enter speed limit!", Toast.LENGTH_SHORT).show();
                    return;

                } else {

                    // An unparsable entry leaves limit at 0, which the range check below then
                    // rejects.
                    int limit = 0;
                    try {

                        limit = Integer.valueOf(speedLimitInput.getText().toString());

                    } catch (NumberFormatException nfe) {

                        Toast.makeText(getApplicationContext(), "Please enter valid speed limit!", Toast.LENGTH_SHORT).show();

                    }

                    // Accepted limits run from 1 to 240, matching the gauge maximum set in
                    // bindViews.
                    if (limit < 1 || limit > 240) {

                        Toast.makeText(getApplicationContext(), "Please enter valid speed limit!", Toast.LENGTH_SHORT).show();
                        return;

                    }

                    // The limit is stored as a bare number and compared on each fix with
                    // currentSpeed in whatever unit is current at that moment.
                    settings.setWarningLimit(limit);
                    limitText.setText(String.valueOf(limit));

                    Toast.makeText(SpeedoMeter.this, "Speed Limit Set : " + limit, Toast.LENGTH_SHORT).show();

                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * The back key goes through the same two-press confirmation as the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        confirmExit(true);
    }

    /**
     * Set by the first press in confirmExit and cleared 2 s later.
     */
    boolean exitPending = false;


    /**
     * Only the gauge range changes for the type box: 150 when checked, 240 when not.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.type:
                if (isChecked) {
                    speedView.setMaxSpeed(150);
                } else {
                    speedView.setMaxSpeed(240);
                }
                break;
            case R.id.alarmImageView:
                if (isChecked) {
                    alarmText.setText("Alarm On");
                } else {
                    alarmText.setText("Alarm Off");
                }
                // The saved flag is read on every fix, so the bell reacts from the next fix on.
                settings.setWarningEnabled(isChecked);
                break;
            // The first check starts a session, and later changes within that session pause or
            // resume the stopwatch; in every case tracking follows the box.
            case R.id.playStopImage:
                tracking = isChecked;
                if (!sessionStarted) {
                    startTracking();
                } else if (isChecked) {
                    timer.resume();
                } else {
                    timer.pause();
                }
                if (isChecked) {
                    startStopText.setText("Pause");
                } else {
                    startStopText.setText("Play");
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearLayout:
                showSpeedLimitDialog();
                break;
            case R.id.mapDefault:
                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
            case R.id.mapTerrain:
                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                }
                break;
            case R.id.endSessionImage:
                if (tracking) {
                    confirmExit(false);
                }
                break;
            case R.id.mapEarth:
                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                break;
            case R.id.saveTracking:

                // Without write permission, the request goes out with code 1, and
                // onRequestPermissionsResult takes the screenshot if it is granted.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    break;
                }

                saveScreenshot();
                break;
            // Toggles between km/h and mph only; any other stored unit stays as it is, and its
            // values are scaled by 1.
            case R.id.unitImage:

                // What the session has counted so far goes on in the new unit.
                double toNewUnit = 1;
                if (settings.getUnit().equals(SpeedUnits.speedKmh)) {
                    unitButton.setImageResource(R.drawable.ic_mih);
                    settings.setUnit(SpeedUnits.speedMph);
                    // Example: 100 km becomes 100 × 1000 / 1609.344 ≈ 62.14 miles, and a maximum
                    // of 88 km/h becomes 54.68, rounded to 55 mph.
                    toNewUnit = 1000 / 1609.344;
                } else if (settings.getUnit().equals(SpeedUnits.speedMph)) {
                    unitButton.setImageResource(R.drawable.ic_kmh);
                    settings.setUnit(SpeedUnits.speedKmh);
                    toNewUnit = 1609.344 / 1000;
                }
                distance *= toNewUnit;
                averageSpeed *= toNewUnit;
                maxSpeed = Math.round(maxSpeed * toNewUnit);
                // When not tracking, the readouts are redrawn as zeros in the new unit; while
                // tracking, the next fix rewrites them.
                if (!tracking) {
                    resetDisplay();
                }
        }
    }


    @Override
    protected void onCreate(Bundle bundle) {


        // Keeping the screen on is a window flag, set here before the content view is created.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(bundle);
        setContentView(R.layout.speed_meter);

         // API 26 alone leaves the orientation unspecified; every other version is locked to
         // portrait.
         if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        } else {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }


        // Views are bound before the settings and the stopwatch exist, which works because
        // bindViews reads neither.
        bindViews();
        settings = new SettingsPrefs(getApplicationContext());
        timer = new Stopwatch();

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit(true);
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The alarm box starts from the saved flag; setting it fires onCheckedChanged, which
        // writes the same value back and sets the alarm label.
        alarmCheck.setChecked(settings.isWarningEnabled());
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.meterType = (SpeedometerStyle) extras.getSerializable("speedMeterType");
            assert (this.meterType != null);

            // Each style runs the GPS check and shows its own layouts; MAP shows the map and
            // analog layouts together.
            switch (meterType) {

                case ANALOG:

                    checkGpsEnabled();
                    toolbar.setTitle("Analog");
                    analogLayout.setVisibility(View.VISIBLE);
                    mapLayout.setVisibility(View.GONE);
                    digitalLayout.setVisibility(View.GONE);
                    typeCheck.setVisibility(View.VISIBLE);
                    break;
                case DIGITAL:
                    checkGpsEnabled();
                    toolbar.setTitle("Digital");
                    analogLayout.setVisibility(View.GONE);
                    mapLayout.setVisibility(View.GONE);
                    digitalLayout.setVisibility(View.VISIBLE);
                    typeCheck.setVisibility(View.VISIBLE);
                    // INVISIBLE hides the unit button in digital mode while keeping its space in
                    // the layout.
                    unitButton.setVisibility(View.INVISIBLE);
                    break;
                case MAP:
                    checkGpsEnabled();
                    toolbar.setTitle("Map");
                    analogLayout.setVisibility(View.VISIBLE);
                    mapLayout.setVisibility(View.VISIBLE);
                    digitalLayout.setVisibility(View.GONE);
                    typeCheck.setVisibility(View.VISIBLE);
                    break;
                case AR:
                    checkGpsEnabled();
                    toolbar.setTitle("Ar");
                    // Without camera permission, the request goes out with code 0, and
                    // setupPreview runs from onRequestPermissionsResult once it is granted.
                    if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 0);
                        break;
                    }
                    setupPreview();
                    break;
            }
        }
        // Runs for every style, so the readouts start zeroed in the stored unit.
        resetDisplay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A session left by back or by the system stops its fixes and its timer and blink ticks.
        if (tracker != null) {
            tracker.stopUpdates();
        }
        timerHandler.removeCallbacks(timerTask);
        stopBlinking();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The codes match the requests made in onCreate (0, camera) and onClick (1, storage).
        switch (requestCode) {
            case 0:
                // An empty result means the request was cancelled and is treated as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setupPreview();
                    break;
                }
                Toast.makeText(this, "Can't Access The Camera!", Toast.LENGTH_SHORT).show();
                break;
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveScreenshot();
                    break;
                }
                Toast.makeText(this, "Can't Save,Allow First!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Every size change, including the first one after creation, reconfigures the preview for the
     * new size and rotation.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        configurePreview(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // Camera.open with no argument asks for the first back-facing camera; if opening
            // throws, camera stays null and configurePreview returns early.
            camera = Camera.open();
        } catch (RuntimeException e) {
            System.err.println(e);
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // 352 by 288 is only a starting size; surfaceChanged replaces it with one based on the
        // surface.
        parameters.setPreviewSize(352, 288);
        camera.setParameters(parameters);
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            return;
        } catch (Exception exception) {
            System.err.println(exception);
            return;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Releasing here frees the camera for other apps and for the next surfaceCreated, and
        // nulling it makes configurePreview skip until the camera is reopened.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

}
