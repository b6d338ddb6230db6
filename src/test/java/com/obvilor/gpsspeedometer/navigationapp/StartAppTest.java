/*
 * Two tests launch SplashActivity, one with location already granted and one that answers the
 * splash's permission request with denials. Both then call assertMainMenu, which runs the splash
 * delay and follows the intent the splash started into a real MainMenu. It then checks the labels
 * MainMenu shows. The denied case also checks the toast.
 */
package com.obvilor.gpsspeedometer.navigationapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvilor.gpsspeedometer.navigationapp.main.MainMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does: App, then the launcher SplashActivity, whose 500 ms pass before
 * it opens MainMenu. Prints what MainMenu shows; this is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void splashOpensMainMenuWithLocationGranted() {
        // The permissions are granted before setup, so the splash finds both already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertMainMenu(splash, "location granted");
    }

    @Test
    public void splashGoesOnWhenLocationIsDenied() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Answers the splash's own request, with the permissions it asked for, request code 100
        // and two denials.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        splash.onRequestPermissionsResult(100, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permissions Denied, App may misbehave...", ShadowToast.getTextOfLatestToast());
        assertMainMenu(splash, "location denied");
    }

    private static void assertMainMenu(Activity splash, String how) {
        // Runs the main looper 500 ms ahead, so the splash's delayed start of MainMenu takes
        // place.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // MainMenu is built from the intent the splash sent, so any extras it carried reach the
        // activity.
        Activity menu = Robolectric.buildActivity(MainMenu.class, next).setup().get();
        List<String> shown = new ArrayList<>();
        // Starting at the decor view gathers every visible text in the window.
        collectTexts(menu.getWindow().getDecorView(), shown);
        System.out.println("MainMenu (" + how + ") shows: " + shown);
        assertTrue(shown.containsAll(List.of("Map & Navigation", "Compass", "Speedo Meter", "Travel")));
    }

    /**
     * Collects non-empty texts depth-first. An invisible or gone view is skipped together with all
     * of its children, so hidden labels never count.
     */
    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
