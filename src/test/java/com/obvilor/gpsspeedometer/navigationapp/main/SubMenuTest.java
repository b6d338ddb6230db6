/*
 * Each test starts at MainMenu, clicks one feature, builds SubMenu from the intent that click
 * started, and keeps its controller for lifecycle steps. The menu rows then lead to intents that
 * the helpers read back from the application. Simulated locations go through the location manager
 * and end up in the static LocationState, which setUp clears before each test while it also grants
 * location. A Geocoder shadow answers place-name lookups, and a proxy billing service lets the
 * purchase flow run end to end.
 */
package com.obvilor.gpsspeedometer.navigationapp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.obvilor.gpsspeedometer.navigationapp.NearByLocation;
import com.obvilor.gpsspeedometer.navigationapp.R;
import com.obvilor.gpsspeedometer.navigationapp.arPlaces.PoiBrowserActivity;
import com.obvilor.gpsspeedometer.navigationapp.compass.fragments.CompassMain;
import com.obvilor.gpsspeedometer.navigationapp.model.LocationState;
import com.obvilor.gpsspeedometer.navigationapp.model.MapMode;
import com.obvilor.gpsspeedometer.navigationapp.model.SpeedometerStyle;
import com.obvilor.gpsspeedometer.navigationapp.speedometers.SpeedoMeter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** SubMenu's four menus, billing, NearByLocation and location tracking, opened from MainMenu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SubMenuTest.Geo.class)
public class SubMenuTest {
    /**
     * The four menu rows in screen order; the compass and speedometer tests index them in step
     * with the enum values.
     */
    private static final int[] ITEMS = {R.id.item1, R.id.item2, R.id.item3, R.id.item4};
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SubMenu> controller;

    /**
     * Replaces Geocoder.getFromLocationName: "fail" throws IOException, "Louvre" returns one
     * address at 48.86, 2.34, and any other name returns an empty list, so the tests reach all
     * three outcomes.
     */
    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            if (name.equals("fail")) {
                throw new IOException();
            }
            List<Address> found = new ArrayList<>();
            if (name.equals("Louvre")) {
                Address a = new Address(Locale.US);
                a.setLatitude(48.86);
                a.setLongitude(2.34);
                found.add(a);
            }
            return found;
        }
    }

    @Before
    public void setUp() {
        // LocationState is static, so without this reset it would carry the previous test's
        // location into the next test.
        LocationState.latitude = 0;
        LocationState.longitude = 0;
        LocationState.currentFeature = null;
        // Location is granted before MainMenu is built, so tracking can start at once; the
        // tracking test revokes it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Going through MainMenu gives SubMenu exactly the intent, extras included, that the feature
     * click builds.
     */
    private SubMenu open(int feature) {
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        controller = Robolectric.buildActivity(SubMenu.class, click(menu, feature)).setup();
        return controller.get();
    }

    private Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return next();
    }

    /**
     * Runs posted clicks and callbacks first, then reads the application's queue of started
     * intents, which holds starts from any activity.
     */
    private Intent next() {
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * The request codes used below are 1 for the route finder, 2 for voice and 0 for street view.
     */
    private Intent pick(SubMenu sub, int item, int requestCode, Intent data) {
        sub.findViewById(item).performClick();
        ShadowActivity.IntentForResult request = shadowOf(sub).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        shadowOf(sub).receiveResult(request.intent, Activity.RESULT_OK, data);
        return next();
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The clock moves on a second before the location is stamped, so each simulated location
        // is later in elapsed realtime than the one before.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Routes are sent wrapped in a chooser, so the wrapped intent's data URI is the one compared.
     */
    private static String route(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
    }

    /**
     * Before any location the first click must only toast; after a location at 48.5, 2.25 the
     * second click must start an intent with the given URI.
     */
    private void waitsThenOpens(int feature, String uri) {
        SubMenu sub = open(feature);
        click(sub, R.id.item1);
        assertEquals("Waiting For Location", ShadowToast.getTextOfLatestToast());
        fix(48.5, 2.25);
        assertEquals(uri, click(sub, R.id.item1).getDataString());
    }

    @Test
    public void locationOpensMapsAtTheFix() {
        waitsThenOpens(R.id.mapNavigation, "http://maps.google.com/maps?q=48.5,2.25&iwloc=A&hl=es");
    }

    @Test
    public void aroundMeOpensGeoUriOfTheFix() {
        waitsThenOpens(R.id.travel, "geo:48.5,2.25?z=10&q=nearby");
    }

    @Test
    public void routeFinderRoutesFromTheFixToThePickedPlace() {
        SubMenu sub = open(R.id.mapNavigation);
        Intent place = new Intent().putExtra("name", "Louvre").putExtra("latitude", 48.86).putExtra("longitude", 2.34);
        // The first pick comes before any location, so it only toasts; the second must route from
        // 48.5,2.25 to the place's extras.
        pick(sub, R.id.item2, 1, place);
        assertEquals("Waiting For Location", ShadowToast.getTextOfLatestToast());
        fix(48.5, 2.25);
        assertEquals("http://maps.google.com/maps?f=d&hl=en&saddr=48.5,2.25&daddr=48.86,2.34",
                route(pick(sub, R.id.item2, 1, place)));
    }

    @Test
    public void voiceNavigationGeocodesTheFirstMatch() {
        SubMenu sub = open(R.id.mapNavigation);
        fix(48.5, 2.25);
        String[] said = {"Louvre", "Atlantis", "fail"};
        List<Intent> opened = new ArrayList<>();
        List<String> toasts = new ArrayList<>();
        for (String words : said) {
            // Each recognition result lists the spoken words first and "Louvre" second. "Atlantis"
            // still toasts the not-found text although Louvre follows it, so only the first match
            // is looked up.
            ArrayList<String> matches = new ArrayList<>(List.of(words, "Louvre"));
            opened.add(pick(sub, R.id.item3, 2, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, matches)));
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        assertEquals("http://maps.google.com/maps?f=d&hl=en&saddr=48.5,2.25&daddr=48.86,2.34", route(opened.get(0)));
        // An empty lookup and an IOException give two different toasts, which differ by one word.
        assertEquals(List.of("Cannot Find Address Or Enter Complete Address",
                "Cannot Find The Address Or Enter Complete Address"), toasts.subList(1, 3));
    }

    @Test
    public void streetViewOpensThePickedPlace() {
        Intent place = new Intent().putExtra("name", "Louvre").putExtra("latitude", 48.86).putExtra("longitude", 2.34);
        Intent street = pick(open(R.id.mapNavigation), R.id.item4, 0, place);
        // cbll takes the picked place, and the intent is addressed to a single package.
        assertEquals("google.streetview:cbll=48.86,2.34&cbp=0,30,0,0,-15", street.getDataString());
        assertEquals("com.google.android.apps.maps", street.getPackage());
    }

    @Test
    public void compassItemsOpenCompassMainInTheirMode() {
        SubMenu sub = open(R.id.compass);
        assertEquals(View.GONE, sub.findViewById(R.id.item4).getVisibility());
        for (int i = 0; i < 3; i++) {
            Intent compass = click(sub, ITEMS[i]);
            assertEquals(CompassMain.class.getName(), compass.getComponent().getClassName());
            assertEquals(MapMode.values()[i], compass.getSerializableExtra("compassType"));
            // This is the flag that SettingsPrefs.setCompassForMap writes; it must be true only
            // after the second row, and false again after the third.
            assertEquals(i == 1, app.getSharedPreferences("settings", 0).getBoolean("compassForMap", false));
        }
    }

    @Test
    public void speedoMeterItemsOpenTheirStyle() {
        SubMenu sub = open(R.id.speedometer);
        for (int i = 0; i < 4; i++) {
            Intent speedo = click(sub, ITEMS[i]);
            assertEquals(SpeedoMeter.class.getName(), speedo.getComponent().getClassName());
            // The four rows map to ANALOG, DIGITAL, MAP and AR in that order.
            assertEquals(SpeedometerStyle.values()[i], speedo.getSerializableExtra("speedMeterType"));
        }
    }

    @Test
    public void travelArOpensPoiBrowserOnceTheCameraIsGranted() {
        SubMenu sub = open(R.id.travel);
        click(sub, R.id.item3);
        String[] asked = shadowOf(sub).getLastRequestedPermission().requestedPermissions;
        assertEquals(List.of(Manifest.permission.CAMERA), List.of(asked));
        // -1 and 0 are PERMISSION_DENIED and PERMISSION_GRANTED. The grant result alone starts
        // PoiBrowserActivity, and once the camera permission is held the row opens it directly.
        sub.onRequestPermissionsResult(0, asked, new int[]{-1});
        assertEquals("Allow Access To Camera!", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        sub.onRequestPermissionsResult(0, asked, new int[]{0});
        assertEquals(PoiBrowserActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(PoiBrowserActivity.class.getName(), click(sub, R.id.item3).getComponent().getClassName());
    }

    @Test
    public void specificSearchesTheTypedText() {
        click(open(R.id.travel), R.id.item4);
        // The dialog's own view is the text field, and the search goes out as a geo URI at 0,0
        // with the typed words.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("cafe");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("geo:0,0?q=cafe", next().getDataString());
    }

    @Test
    public void nearbyListsCategoriesAndSearchesAroundTheLocation() {
        NearByLocation nearby = Robolectric.buildActivity(NearByLocation.class, click(open(R.id.travel), R.id.item2)).setup().get();
        RecyclerView list = nearby.findViewById(R.id.recycler_view);
        // 28 categories, airport first and atm second; tapping one before any location only
        // toasts.
        assertEquals(28, list.getAdapter().getItemCount());
        View airport = list.getChildAt(0);
        assertEquals("airport", ((TextView) airport.findViewById(R.id.place_name)).getText().toString());
        airport.performClick();
        assertEquals("Waiting For Location", ShadowToast.getTextOfLatestToast());
        fix(48.5, 2.25);
        airport.performClick();
        assertEquals("geo:48.5,2.25?z=10&q=airport", next().getDataString());
        nearby.findViewById(R.id.back).performClick();
        assertTrue(nearby.isFinishing());
        // Latitude and longitude extras take the place of the tracked location: the second
        // category searches around 10.5, 20.5 although LocationState holds 48.5, 2.25.
        Intent at = new Intent(app, NearByLocation.class).putExtra("latitude", 10.5).putExtra("longitude", 20.5);
        nearby = Robolectric.buildActivity(NearByLocation.class, at).setup().get();
        ((RecyclerView) nearby.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        assertEquals("geo:10.5,20.5?z=10&q=atm", next().getDataString());
    }

    @Test
    public void trackingNeedsPermissionStopsWhenPausedAndRestarts() {
        // With both permissions denied, the next location must not reach LocationState.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open(R.id.travel);
        fix(1.5, 2.5);
        assertEquals(0, LocationState.latitude, 0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // After the grant, a pause, stop, restart and resume cycle must start tracking without a
        // new SubMenu.
        controller.pause().stop().restart().resume();
        fix(1.5, 2.5);
        assertEquals(1.5, LocationState.latitude, 0);
        // Pausing must stop updates, so the location at 3.5 is ignored.
        controller.pause();
        fix(3.5, 4.5);
        assertEquals(1.5, LocationState.latitude, 0);
    }

    @Test
    public void billingBuysRemoveAdsAndToastsErrors() {
        Bundle buy = new Bundle();
        buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        List<String> bought = new ArrayList<>();
        // A dynamic proxy implements the billing interface. getBuyIntent records its third
        // argument, the product id, and returns a bundle holding a buy intent; every other
        // int-returning call answers 0, and any other call null.
        Object store = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IInAppBillingService.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getBuyIntent")) {
                        bought.add((String) args[2]);
                        return buy;
                    }
                    return method.getReturnType() == int.class ? 0 : null;
                });
        Binder binder = new Binder();
        binder.attachInterface((IInterface) store, IInAppBillingService.class.getName());
        // The binder is returned when the named component is bound, so the billing connection ends
        // at the proxy.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "Billing"), binder);
        SubMenu sub = open(R.id.travel);
        click(sub, R.id.removeAds);
        assertEquals(List.of("remove_ads"), bought);
        // The pending buy intent is launched for a result with code 32459, and the results below
        // are reported under the same code.
        assertEquals(32459, shadowOf(sub).getLastIntentSenderRequest().requestCode);
        // One toast for each RESPONSE_CODE from 0 to 7: codes 1 and 4 both read as a cancel, and 5
        // and 6 show nothing. The toasts are reset before each code, so a code that shows nothing
        // reads as null.
        String[] says = {"Successful purchase this item!", "Transaction cancel!", "Network connection is down!",
                "This version is not supported for purchase this item!", "Transaction cancel!", null, null,
                "This item is already purchase!"};
        for (int code = 0; code < says.length; code++) {
            ShadowToast.reset();
            sub.onActivityResult(32459, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", code));
            assertEquals(says[code], ShadowToast.getTextOfLatestToast());
        }
        // Buying remove_ads stores its token under purchaseToken in the "purchases" file, and a
        // later SubMenu hides the remove-ads button.
        sub.purchaseListener.onProductPurchased("remove_ads", new TransactionDetails(
                new PurchaseInfo("{\"productId\":\"remove_ads\",\"purchaseToken\":\"token\"}", "signature")));
        assertEquals("token", app.getSharedPreferences("purchases", 0).getString("purchaseToken", null));
        assertEquals(View.GONE, open(R.id.travel).findViewById(R.id.removeAds).getVisibility());
    }
}
