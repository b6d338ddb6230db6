/*
 * Builds PoiBrowserActivity with fine location, an accelerometer, a magnetometer and GPS. It feeds
 * the activity a location at 52° N 13° E, with places from the shared Geo geocoder shadow, and
 * then turns the heading with synthetic sensor readings. The assertions read the label layer's
 * children by index in the order of Geo.found, so they expect one label per place in that order.
 */
package com.obvilor.gpsspeedometer.navigationapp.arPlaces;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvilor.gpsspeedometer.navigationapp.R;
import com.obvilor.gpsspeedometer.navigationapp.compass.fragments.CompassMainTest.Geo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

/** PoiBrowserActivity shows the places around the fix over the camera, turned by the heading. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Geo.class)
public class PoiBrowserActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager lm = app.getSystemService(LocationManager.class);
    private final SensorManager sm = app.getSystemService(SensorManager.class);
    private final Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private final Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private PoiBrowserActivity a;

    private void open() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(sm).addSensor(acc);
        shadowOf(sm).addSensor(mag);
        shadowOf(lm).setProviderEnabled(GPS_PROVIDER, true);
        a = Robolectric.buildActivity(PoiBrowserActivity.class).setup().get();
    }

    /**
     * Stamps the location with the current elapsed realtime, then runs the main looper for a
     * second so the update and its geocoder lookup are processed.
     */
    private void fix() {
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(52);
        l.setLongitude(13);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Address place(double lat, double lon) {
        Address p = new Address(Locale.US);
        p.setLatitude(lat);
        p.setLongitude(lon);
        return p;
    }

    /** The phone held upright, its camera looking towards the given azimuth, its top tilted forward by tilt degrees. */
    private void upright(double facing, double tilt) {
        // Gravity lies in the device's y-z plane, tilted by t. The field is 20 units towards north
        // plus 40 down, expressed in device axes (x right, y up, z out of the screen). For
        // example, facing 90 with tilt 0 gives (-20, -40, 0): north is to the left and the camera
        // points east.
        double f = Math.toRadians(facing), t = Math.toRadians(tilt);
        float c = (float) Math.cos(t), s = (float) Math.sin(t);
        float[] field = {(float) (-20 * Math.sin(f)), (float) (-40 * c + 20 * Math.cos(f) * s), (float) (-20 * Math.cos(f) * c - 40 * s)};
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0, 9.8f * c, 9.8f * s}).build());
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(mag, field).build());
    }

    private String status() {
        TextView t = a.findViewById(R.id.status);
        // A hidden status counts as empty, so "" means no message is showing.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    @Test
    public void labelsShowPlacesAndFollowTheHeading() {
        Address north = place(52.005, 13);
        north.setFeatureName("Tower");
        Address east = place(52, 13.02);
        east.setAddressLine(0, "Main Street 1");
        Geo.found = List.of(north, east, place(52, 12.98));
        open();
        fix();
        ViewGroup layer = a.findViewById(R.id.labels);
        TextView n = (TextView) layer.getChildAt(0);
        TextView e = (TextView) layer.getChildAt(1);
        // 0.005° of latitude is about 556 m. 0.02° of longitude at 52° N is about 1.37 km, which
        // shows rounded to one decimal in km.
        assertEquals("Tower\n556 m N", n.getText().toString());
        assertEquals("Main Street 1\n1.4 km E", e.getText().toString());
        assertEquals("", status());
        float w = layer.getWidth();
        // Facing east with the top tilted either way, the tilt must not move the east label
        // sideways, and the north and west places fall outside the view.
        for (double tilt : new double[]{10, -10}) {
            upright(90, tilt);
            assertEquals(View.INVISIBLE, n.getVisibility());
            assertEquals(View.INVISIBLE, layer.getChildAt(2).getVisibility());
            assertEquals(View.VISIBLE, e.getVisibility());
            assertEquals(w / 2, e.getX() + e.getWidth() / 2f, 1);
        }
        upright(80, 10);
        // At heading 80 the east place lies 10° to the right. The expected centre w*(1+10/30)/2
        // puts 30° between the middle and each edge, so 10° moves the label a third of the
        // half-width, within 1 pixel.
        assertEquals(w * (1 + 10 / 30f) / 2, e.getX() + e.getWidth() / 2f, 1);
    }

    @Test
    public void waitsForTheFirstFix() {
        open();
        assertEquals("Waiting For Location", status());
    }

    @Test
    public void saysSoWhenGeocoderFindsNothingOrFails() {
        // A first location with a result fills the labels, so the later failure shows that the
        // labels get cleared.
        Geo.found = List.of(place(52.01, 13));
        open();
        fix();
        // null makes Geo throw IOException; the status for that case must match the status for an
        // empty result.
        Geo.found = null;
        fix();
        assertEquals("No Places Found Around You", status());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.labels)).getChildCount());
        Geo.found = List.of();
        fix();
        assertEquals("No Places Found Around You", status());
    }

    @Test
    public void backCloses() {
        open();
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }
}
