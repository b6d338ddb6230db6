/*
 * Each test opens CompassMain with a MapMode in the "compassType" extra and adds the sensors and
 * permissions its case needs. It then pushes sensor events, simulated locations, permission
 * answers and dialog clicks, and checks the views, toasts, dialogs and requests that result. Two
 * shadows replace platform classes: Geo serves geocoder results from a static list, and NoCamera
 * makes Camera.open fail. The controller of the latest opening is kept in c, so lifecycle calls
 * and c.get() act on that activity.
 */
package com.obvilor.gpsspeedometer.navigationapp.compass.fragments;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.obvilor.gpsspeedometer.navigationapp.R;
import com.obvilor.gpsspeedometer.navigationapp.compass.sensor.view.AccelerometerView;
import com.obvilor.gpsspeedometer.navigationapp.compass.sensor.view.CompassView2;
import com.obvilor.gpsspeedometer.navigationapp.compass.sensor.view.SensorValue;
import com.obvilor.gpsspeedometer.navigationapp.model.MapMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** Opens CompassMain as SubMenu does and drives it with sensor events, fixes and user answers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CompassMainTest.Geo.class)
public class CompassMainTest {

    @Implements(Geocoder.class)
    public static class Geo {
        public static List<Address> found;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) throws IOException {
            if (found == null) {
                throw new IOException();
            }
            return found;
        }
    }

    /**
     * Makes every Camera.open() call throw, so starting the camera fails even after the permission
     * is granted.
     */
    @Implements(Camera.class)
    public static class NoCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException();
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Application.SENSOR_SERVICE));
    private final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE));

    /**
     * Creates a sensor of the given type and registers it with the shadow manager, so the activity
     * finds it when it looks up sensors.
     */
    private Sensor sensor(int type) {
        Sensor s = ShadowSensor.newInstance(type);
        sensors.addSensor(s);
        return s;
    }

    /**
     * Delivers the event only to listeners registered for sensor s.
     */
    private void send(Sensor s, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, values).build(), s);
    }

    private ActivityController<CompassMain> c;
    private Sensor acc;
    private Sensor mag;

    /**
     * Sensors left out are simply never added. With location false, fine location stays ungranted,
     * so the activity has to ask for it.
     */
    private void withSensors(boolean location) {
        acc = sensor(Sensor.TYPE_ACCELEROMETER);
        mag = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (location) {
            shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        }
    }

    private CompassMain open(MapMode mode) {
        c = Robolectric.buildActivity(CompassMain.class,
                new Intent(app, CompassMain.class).putExtra("compassType", mode)).setup();
        return c.get();
    }

    /**
     * Every location carries altitude 35.9, which the readout is expected to show as "35 m", so
     * the fraction is dropped, not rounded. time is in epoch milliseconds.
     */
    private void fix(String provider, double lat, double lon, long time) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAltitude(35.9);
        l.setTime(time);
        locations.simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static List<String> readouts(Activity a) {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.txt_address, R.id.txt_sunrise, R.id.txt_sunset, R.id.txt_pressure,
                R.id.txt_temp, R.id.txt_lon_lat, R.id.txt_altitude}) {
            out.add(text(a, id));
        }
        return out;
    }

    @Test
    public void simpleTurnsCompassFillsReadoutsAndShowsThemOnNextOpening() {
        // Sunrise and sunset are compared as local clock times, so the default zone is pinned to
        // UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        withSensors(true);
        Sensor bar = sensor(Sensor.TYPE_PRESSURE);
        // The battery broadcast is sticky, so it can still be read after it was sent; 253 tenths
        // of a degree is expected to show as 25°C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 253));
        Address home = new Address(Locale.US);
        home.setAddressLine(0, "1 Rue de Rivoli");
        Geo.found = List.of(home);
        CompassMain a = open(MapMode.SIMPLE);
        SensorValue dial = ((CompassView2) a.findViewById(R.id.compass_view)).getSensorValue();
        SensorValue level = ((AccelerometerView) a.findViewById(R.id.accelerometer_view)).getSensorValue();
        send(acc, -5, 5, 7.071f);
        send(mag, -20, 0, -40);
        assertEquals(75.0, dial.getAzimuth(), 0.1);
        assertEquals(-30.0, level.getPitch(), 0.1);
        assertEquals(35.26, level.getRoll(), 0.1);
        // The device lies flat with the field's horizontal part along +x, so north lies to the
        // right of the top edge and the top faces west: 270°.
        send(acc, 0, 0, 9.81f);
        send(mag, 20, 0, -40);
        assertEquals(270.0, dial.getAzimuth(), 0.1);

        // Pressure is expected with two decimals and the unit on its own line.
        send(bar, 1013.25f);
        fix(GPS_PROVIDER, 48.5, 2.25, 1718971200000L);
        List<String> shown = readouts(a);
        assertEquals(List.of("1 Rue de Rivoli", "03:49", "19:56", "1013.25\nhPa", "25\u00B0C"), shown.subList(0, 5));
        // 48.5 is 48°30'0" and 2.25 is 2°15'0"; the pattern accepts any word after each value.
        assertTrue(shown.get(5).matches("48\u00B030'0\" \\w*\n2\u00B015'0\" \\w*"));
        assertEquals("35 m", shown.get(6));

        // A second opening, before any new location, must show the same seven readouts, so they
        // are kept between openings.
        CompassMain next = open(MapMode.SIMPLE);
        assertEquals(shown, readouts(next));
        // With the geocoder failing and a location at 78.2° N one hour later, the address goes
        // blank and both sun times show --:--.
        Geo.found = null;
        fix(GPS_PROVIDER, 78.2, 15.6, 1718974800000L);
        assertEquals(List.of("", "--:--", "--:--"), readouts(next).subList(0, 3));
    }

    @Test
    public void mapFixMovesCameraThere() {
        withSensors(true);
        locations.setProviderEnabled(NETWORK_PROVIDER, true);
        CompassMain a = open(MapMode.MAP);
        // The location comes from the network provider, so the activity must act on network
        // updates and not only on GPS ones.
        assertEquals(View.VISIBLE, a.findViewById(R.id.mapView).getVisibility());
        fix(NETWORK_PROVIDER, 48.5, 2.25, 1);
        assertEquals(48.5, a.googleMap.getCameraTarget().latitude, 0);
        assertEquals(2.25, a.googleMap.getCameraTarget().longitude, 0);
        assertEquals(15, a.googleMap.getCameraZoom(), 0);
        c.destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void arAsksForCameraToastsWhenDeniedAndShowsPreviewWhenGranted() {
        withSensors(true);
        // Each pass uses a fresh opening, first denied and then granted, and the first permission
        // requested must be CAMERA.
        for (int result : new int[]{PERMISSION_DENIED, PERMISSION_GRANTED}) {
            CompassMain a = open(MapMode.AR);
            ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
            assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
            a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{result});
            assertEquals(result == PERMISSION_GRANTED ? View.VISIBLE : View.GONE, a.findViewById(R.id.preview).getVisibility());
        }
        // The last toast comes from the granted pass, because NoCamera makes opening the camera
        // throw.
        assertEquals("Can't Access The Camera!", ShadowToast.getTextOfLatestToast());
        // The last opening's surface callbacks are called with a null holder after the camera
        // failed; the test only needs them not to throw.
        c.get().surfaceCreated(null);
        c.get().surfaceDestroyed(null);
    }

    @Test
    public void withoutMagnetometerOnlyTheDialogShowsAndOkCloses() {
        // With no magnetometer, not even the accelerometer may be left with a registered listener.
        sensor(Sensor.TYPE_ACCELEROMETER);
        CompassMain a = open(MapMode.SIMPLE);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your device unsupported Accelerometer sensor and Magnetometer",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(a).getLastRequestedPermission());
        assertTrue(sensors.getListeners().isEmpty());
        // OK is expected to finish the activity once the main looper runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    @Test
    public void noNetworkToastsAndGpsOffDialogOpensSettingsThenAsksForLocationAgain() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the first opening toast and show no dialog at all, even
        // though GPS is off too, so the missing network keeps the GPS dialog from appearing.
        shadowOf(cm).setActiveNetworkInfo(null);
        locations.setProviderEnabled(GPS_PROVIDER, false);
        withSensors(true);
        open(MapMode.SIMPLE);
        assertEquals("No internet access", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The saved NetworkInfo is put back so the second opening reaches the GPS-off dialog.
        shadowOf(cm).setActiveNetworkInfo(network);
        CompassMain a = open(MapMode.SIMPLE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(1002, settings.requestCode);
        locations.setProviderEnabled(GPS_PROVIDER, true);
        // Once GPS is on, even a cancelled result from settings must lead to location updates,
        // checked through the altitude readout.
        shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        fix(GPS_PROVIDER, 48.5, 2.25, 1);
        assertEquals("35 m", text(a, R.id.txt_altitude));
    }

    @Test
    public void missingLocationPermissionIsAskedWithItsOwnCodeAndGrantAsksForLocationAgain() {
        withSensors(false);
        CompassMain a = open(MapMode.SIMPLE);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertTrue(List.of(asked.requestedPermissions).contains(ACCESS_FINE_LOCATION));
        assertNotEquals(0, asked.requestCode);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Two granted results are sent whatever the number of permissions asked. A location that
        // arrives afterwards must reach the altitude readout, so the activity starts listening
        // from this callback.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        fix(GPS_PROVIDER, 48.5, 2.25, 1);
        assertEquals("35 m", text(a, R.id.txt_altitude));
    }
}
