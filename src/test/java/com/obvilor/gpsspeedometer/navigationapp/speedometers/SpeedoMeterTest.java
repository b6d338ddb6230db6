/*
 * Drives the SpeedoMeter activity under Robolectric. Each test opens it for one SpeedometerStyle
 * with location permissions granted and GPS on, then presses its views and feeds GPS fixes through
 * the shadow LocationManager. It then reads texts, visibilities, the gauge, toasts and dialogs.
 * Time moves only when a test idles the main looper, so the expected times, speeds and distances
 * follow from those idles and from each fix's speed and latitude. The last test checks Stopwatch
 * alone against the same looper clock.
 */
package com.obvilor.gpsspeedometer.navigationapp.speedometers;

import static android.Manifest.permission.*;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.anastr.speedviewlib.SpeedView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.obvilor.gpsspeedometer.navigationapp.R;
import com.obvilor.gpsspeedometer.navigationapp.compass.fragments.CompassMainTest;
import com.obvilor.gpsspeedometer.navigationapp.model.SettingsPrefs;
import com.obvilor.gpsspeedometer.navigationapp.model.SpeedometerStyle;
import com.obvilor.gpsspeedometer.navigationapp.model.Stopwatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Runs SpeedoMeter's jobs as a user would, with fixes from Android's LocationManager. */
@RunWith(RobolectricTestRunner.class)
public class SpeedoMeterTest {
    private ActivityController<SpeedoMeter> c;
    private SpeedoMeter a;
    /**
     * Set by the map fragment's async callback in open(), and still null if that callback has not
     * run.
     */
    private GoogleMap map;

    @Before
    public void setUp() {
        // Granting both location permissions and enabling GPS lets setup() reach the tracking
        // screen with no permission request and without the GPS dialog that
        // gpsOffOffersLocationSettings sees.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        lm().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * "location" is Context.LOCATION_SERVICE; the shadow lets tests push fixes and list the
     * registered listeners.
     */
    private static org.robolectric.shadows.ShadowLocationManager lm() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService("location"));
    }

    private SpeedoMeter open(SpeedometerStyle s) {
        // The style travels in the "speedMeterType" extra; setup() takes the activity through
        // create, start and resume before any view is touched.
        c = Robolectric.buildActivity(SpeedoMeter.class, new Intent().putExtra("speedMeterType", s)).setup();
        a = c.get();
        ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        return a;
    }

    private String t(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private int vis(int id) {
        return a.findViewById(id).getVisibility();
    }

    private int gauge() {
        // Gauge value in the current unit, for example 45 for a 12.5 m/s fix in Km/H.
        return ((SpeedView) a.findViewById(R.id.pointerSpeedometer)).getSpeed();
    }

    private static void idle(long ms) {
        // Advances Robolectric's clock by ms and runs the main-looper tasks due by then, which is
        // what moves timers, blinks and the stopwatch.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void fix(float speed, double lat) {
        // Each fix arrives one second after whatever came before it, and the expected clock
        // readings count that second.
        idle(1000);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        // Longitude stays at 20, so fixes differ only in latitude; 0.01 degree at the equator is
        // about 1.106 km by Location's ellipsoid distance, shown as "1.11".
        l.setLongitude(20);
        // Speed is in m/s, and km/h is 3.6 times it: 12.5 gives 45, 5 gives 18, 10 gives 36, 20
        // gives 72, 25 gives 90 and 30 gives 108.
        l.setSpeed(speed);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        lm().simulateLocation(l);
        // Runs the callbacks the simulated fix posted, so the assertions see updated views.
        idle(0);
    }

    @Test
    public void eachStyleOpensWithItsTitleAndPanels() {
        // Columns are style, toolbar title, then the expected visibility of analogView,
        // digitalView and mapView.
        Object[][] cases = {{SpeedometerStyle.ANALOG, "Analog", VISIBLE, GONE, GONE},
                {SpeedometerStyle.DIGITAL, "Digital", GONE, VISIBLE, GONE},
                {SpeedometerStyle.MAP, "Map", VISIBLE, GONE, VISIBLE},
                {SpeedometerStyle.AR, "Ar", VISIBLE, GONE, GONE}};
        for (Object[] c : cases) {
            open((SpeedometerStyle) c[0]);
            assertEquals(c[1], ((Toolbar) a.findViewById(R.id.toolbar)).getTitle());
            assertEquals(c[2], vis(R.id.analogView));
            assertEquals(c[3], vis(R.id.digitalView));
            assertEquals(c[4], vis(R.id.mapView));
            // Only the digital style hides the unit button, and it keeps its space (INVISIBLE, not
            // GONE).
            assertEquals(c[1].equals("Digital") ? INVISIBLE : VISIBLE, vis(R.id.unitImage));
            assertEquals("00:00:00", t(R.id.timeTextView));
            assertEquals("80", t(R.id.limitText));
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void playTracksFixesUntilPaused() {
        open(SpeedometerStyle.DIGITAL);
        click(R.id.playStopImage);
        // Play shows a loading dialog that stays up until the first fix arrives.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("Pause", t(R.id.startStop));
        // With no fix yet, 5.5 s pass and the clock still reads zero.
        idle(5500);
        assertEquals("00:00:00", t(R.id.timeTextView));
        fix(12.5f, 0);
        assertFalse(loading.isShowing());
        assertEquals("45", t(R.id.speedTextDigital));
        assertEquals("Km/H", t(R.id.unitTextDigital));
        idle(63000);
        // This fix comes 64 s after the first one (63 s idle plus fix's own second) and 0.01
        // degree further north.
        fix(5, 0.01);
        assertEquals("00:01:03", t(R.id.timeTextView));
        assertEquals("18", t(R.id.speedTextDigital));
        assertEquals("1.11\nKm", t(R.id.distanceTextView));
        // 1.106 km over those 64 s is about 62.2 km/h, so only the whole part is pinned.
        assertTrue(t(R.id.avgTextView).matches("62\\.\\d+\nKm/H"));
        // Max keeps the 45 of the first fix after the slower second one.
        assertEquals("45\nKm/H", t(R.id.maxTextView));
        click(R.id.playStopImage);
        assertEquals("Play", t(R.id.startStop));
        // While paused, a fix 4 s later is ignored, and time and speed stay as they were.
        idle(4000);
        fix(30, 0.02);
        assertEquals("00:01:03", t(R.id.timeTextView));
        assertEquals("18", t(R.id.speedTextDigital));
        click(R.id.playStopImage);
        // After resuming, the distance runs on from the last point before the pause (0.01 to
        // 0.02): 1.106 + 1.106 km gives 2.21. Only fix's one idle second is added to the clock.
        fix(30, 0.02);
        assertEquals("00:01:04", t(R.id.timeTextView));
        assertEquals("108", t(R.id.speedTextDigital));
        assertEquals("2.21\nKm", t(R.id.distanceTextView));
    }

    @Test
    public void unitButtonSwitchesReadoutsAndGauge() {
        open(SpeedometerStyle.ANALOG);
        // The first press switches from the default Km/H to M/H and saves it, and the press at 162
        // brings back Km/H.
        click(R.id.unitImage);
        assertEquals("M/H", new SettingsPrefs(a).getUnit());
        assertEquals("0.00\nM/H", t(R.id.distanceTextView));
        click(R.id.playStopImage);
        fix(12.5f, 0);
        fix(12.5f, 0.01);
        // 45 km/h is 27.96 mph, so the gauge shows 28.
        assertEquals(28, gauge());
        click(R.id.unitImage);
        // The gauge takes the new unit only on the next fix; at the same latitude the distance
        // stays 1.106 km, now shown in Km.
        fix(12.5f, 0.01);
        assertEquals(45, gauge());
        assertEquals("1.11\nKm", t(R.id.distanceTextView));
    }

    @Test
    public void savedKnotsCountNauticalMiles() {
        // Saving the unit before open() checks that the activity reads it when it starts.
        new SettingsPrefs(RuntimeEnvironment.getApplication()).setUnit("Knot");
        open(SpeedometerStyle.ANALOG);
        click(R.id.playStopImage);
        fix(12.5f, 0);
        fix(12.5f, 0.01);
        // 12.5 m/s is 24.3 knots, shown as 24; 1.106 km is 0.597 nautical miles of 1.852 km each,
        // shown as "0.60".
        assertEquals(24, gauge());
        assertEquals("0.60\nKnot", t(R.id.distanceTextView));
    }

    @Test
    public void limitDialogRefusesBadInputAndKeepsValidLimit() {
        open(SpeedometerStyle.ANALOG);
        click(R.id.linearLayout);
        Dialog d = ShadowDialog.getLatestDialog();
        // Pairs of input and expected toast: empty input gets its own message, and 0, 241, a
        // negative and a non-number are all refused. Only 120 moves the saved limit off its
        // default of 80.
        String[][] cases = {{"", "Please enter speed limit!"}, {"0", "Please enter valid speed limit!"},
                {"241", "Please enter valid speed limit!"}, {"-5", "Please enter valid speed limit!"},
                {"abc", "Please enter valid speed limit!"}, {"120", "Speed Limit Set : 120"}};
        for (String[] c : cases) {
            ((EditText) d.findViewById(R.id.editText)).setText(c[0]);
            d.findViewById(R.id.done).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertEquals(c[0].equals("120") ? 120 : 80, new SettingsPrefs(a).getWarningLimit());
        }
        // The dialog closes only after the valid entry.
        assertFalse(d.isShowing());
        assertEquals("120", t(R.id.limitText));
    }

    @Test
    public void bellBlinksOverLimitOnlyWithAlarmOn() {
        open(SpeedometerStyle.ANALOG);
        click(R.id.playStopImage);
        // 90 km/h is over the default 80 limit, yet the bell stays hidden while the alarm is off.
        fix(25, 0);
        idle(500);
        assertEquals(GONE, vis(R.id.warningImage));
        click(R.id.alarmImageView);
        assertEquals("Alarm On", t(R.id.alarmTextView));
        // With the alarm on, an over-limit fix starts the bell blinking: bell_off after 250 ms,
        // then bell_on 250 ms later.
        fix(25, 0);
        assertEquals(90, gauge());
        idle(250);
        ImageView bell = a.findViewById(R.id.warningImage);
        assertEquals(VISIBLE, bell.getVisibility());
        assertEquals(R.drawable.bell_off, shadowOf(bell.getDrawable()).getCreatedFromResId());
        idle(250);
        assertEquals(R.drawable.bell_on, shadowOf(bell.getDrawable()).getCreatedFromResId());
        fix(25, 0);
        idle(250);
        assertEquals(R.drawable.bell_off, shadowOf(bell.getDrawable()).getCreatedFromResId());
        // 72 km/h is under the limit, and within a second the bell is gone.
        fix(20, 0);
        idle(1000);
        assertEquals(GONE, bell.getVisibility());
    }

    @Test
    public void mapButtonsSetTypeAndFixesMoveCameraAndShowSpeed() {
        open(SpeedometerStyle.MAP);
        int[][] cases = {{R.id.mapTerrain, GoogleMap.MAP_TYPE_TERRAIN}, {R.id.mapEarth, GoogleMap.MAP_TYPE_SATELLITE},
                {R.id.mapDefault, GoogleMap.MAP_TYPE_NORMAL}};
        for (int[] c : cases) {
            click(c[0]);
            assertEquals(c[1], map.getMapType());
        }
        click(R.id.playStopImage);
        // A fix at latitude 30, longitude 20 moves the camera there, and 10 m/s shows as 36 on
        // both the gauge and the map's speed label.
        fix(10, 30);
        assertEquals(30, map.getCameraTarget().latitude, 0);
        assertEquals(20, map.getCameraTarget().longitude, 0);
        assertEquals(36, gauge());
        assertEquals("36 Km/H", t(R.id.speedmap));
    }

    @Test
    public void endSessionAndBackNeedASecondPressWhileTracking() {
        // Without tracking, one back press finishes the activity.
        open(SpeedometerStyle.ANALOG).onBackPressed();
        assertTrue(a.isFinishing());
        open(SpeedometerStyle.ANALOG);
        click(R.id.playStopImage);
        fix(10, 0);
        fix(10, 0.01);
        // While tracking, the first end-session press only warns with a toast.
        click(R.id.endSessionImage);
        assertEquals("Traveling In Progress\nPress Again To exit", ShadowToast.getTextOfLatestToast());
        // After 2 s the warning has lapsed, so this press counts as a first one again and tracking
        // goes on.
        idle(2000);
        click(R.id.endSessionImage);
        assertEquals("Pause", t(R.id.startStop));
        // A second press soon after ends the session: play state, clock and location listeners are
        // all reset.
        click(R.id.endSessionImage);
        assertEquals("Play", t(R.id.startStop));
        assertEquals("00:00:00", t(R.id.timeTextView));
        assertTrue(lm().getLocationUpdateListeners().isEmpty());
        idle(2000);
        click(R.id.playStopImage);
        fix(10, 0.02);
        // The new session does not keep the old last point, so its single fix adds no distance.
        assertEquals("0.00\nKm", t(R.id.distanceTextView));
        // Back follows the same two-press rule while tracking.
        a.onBackPressed();
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        c.destroy();
        assertTrue(lm().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void saveAsksForStorageThenWritesScreenshot() {
        open(SpeedometerStyle.ANALOG);
        click(R.id.saveTracking);
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, asked);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Result 0 is PERMISSION_GRANTED, which saves the screenshot straight away.
        a.onRequestPermissionsResult(1, asked, new int[]{0});
        assertEquals("Screenshot saved!", ShadowToast.getTextOfLatestToast());
        String[] saved = new File(Environment.getExternalStorageDirectory(), "Speed Meter").list();
        assertEquals(1, saved.length);
        // Exactly one file lands in "Speed Meter" under external storage, and its name has no
        // colon.
        assertFalse(saved[0].contains(":"));
    }

    @Test
    @Config(shadows = CompassMainTest.NoCamera.class)
    public void arShowsPreviewWithCameraElseToast() {
        open(SpeedometerStyle.AR);
        assertEquals(CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // -1 is PERMISSION_DENIED, which gives a toast and keeps the preview hidden.
        a.onRequestPermissionsResult(0, new String[]{CAMERA}, new int[]{-1});
        assertEquals("Can't Access The Camera!", ShadowToast.getTextOfLatestToast());
        assertEquals(GONE, vis(R.id.preview));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        open(SpeedometerStyle.AR);
        assertEquals(VISIBLE, vis(R.id.preview));
        // The surface callbacks get a null holder here and must not throw.
        a.surfaceCreated(null);
        a.surfaceDestroyed(null);
    }

    @Test
    public void gpsOffOffersLocationSettings() {
        lm().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open(SpeedometerStyle.DIGITAL);
        // -1 is DialogInterface.BUTTON_POSITIVE; with GPS off this button starts the system
        // location-settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
        idle(0);
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void stopwatchLeavesPausesOut() {
        Stopwatch w = new Stopwatch();
        assertEquals("00:00:00", w.toString());
        w.start();
        idle(1000);
        // A repeated pause or resume changes nothing, and the 5 s spent paused are left out: 1 s +
        // 3722 s gives 3723000 ms, shown as 01:02:03.
        w.pause();
        w.pause();
        idle(5000);
        w.resume();
        w.resume();
        idle(3722000);
        assertEquals(3723000, w.getElapsedMillis());
        assertEquals("01:02:03", w.toString());
        // stop() resets the count to zero, and a new start() counts afresh.
        w.stop();
        assertEquals(0, w.getElapsedMillis());
        w.start();
        idle(1000);
        assertEquals("00:00:01", w.toString());
    }
}
