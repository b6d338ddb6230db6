/*
 * Shows a full-screen splash, starts loading an interstitial ad, and makes sure location
 * permission has been asked for before moving on to MainMenu. When both fine and coarse location
 * are granted, onCreate calls showSplashAd directly; otherwise the permission result calls it,
 * whether or not access was granted. showSplashAd waits 500 ms, then either shows the loaded ad,
 * whose close opens MainMenu, or opens MainMenu at once. Ad clicks are logged to Firebase
 * Analytics through the shared extras bundle.
 */
package com.obvilor.gpsspeedometer.navigationapp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvilor.gpsspeedometer.navigationapp.main.MainMenu;

public class SplashActivity extends AppCompatActivity {
    private InterstitialAd interstitialAd;
    private final int permissionRequestCode = 100;
    public FirebaseAnalytics analytics;
    /**
     * One bundle reused for every click event; each click rewrites the same key before logging.
     */
    Bundle extras;

    private void showSplashAd()
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked once after the delay; an ad still loading at that point is skipped and
                // the user goes straight to MainMenu.
                if(interstitialAd.isLoaded())
                {
                    interstitialAd.show();
                }
                else
                {
                    startActivity(new Intent(SplashActivity.this,MainMenu.class));
                    // Finishing removes the splash from the back stack, so Back from MainMenu does
                    // not return here.
                    SplashActivity.this.finish();
                }
                // Set after the show request. Its onAdClosed() opens MainMenu and finishes the splash.
                // Exceptions there are printed, not rethrown.
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        try {
                            startActivity(new Intent(SplashActivity.this,MainMenu.class));
                            SplashActivity.this.finish();
                        }catch (Exception e){e.printStackTrace();}
                    }

                    @Override
                    public void onAdClicked() {
                        // setAdListener replaces the listener from onCreate, so click logging is
                        // repeated here to keep it.
                        extras.putString("InterstitleAdClicked","Splash admob InterstitleAdClicked");
                        analytics.logEvent("InterstitleAdClicked", extras);
                    }
                });
            }
        },500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // requestFeature has to run before setContentView, which throws otherwise.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        analytics = FirebaseAnalytics.getInstance(this);
        extras = new Bundle();
        // Loading starts before the permission check, so the ad can load while the permission
        // dialog is open.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        AdRequest adRequest= new AdRequest.Builder().build();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                extras.putString("InterstitleAdClicked","Splash admob InterstitleAdClicked");
                analytics.logEvent("InterstitleAdClicked", extras);
            }
        });
        interstitialAd.loadAd(adRequest);

        String[] permissionList = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
        if (ContextCompat.checkSelfPermission(this, permissionList[0]) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, permissionList[1]) == PackageManager.PERMISSION_GRANTED) {
            showSplashAd();
        } else {
            ActivityCompat.requestPermissions(this, permissionList, permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.permissionRequestCode) {
            // Only the first result, fine location, is checked; an empty array, as when the
            // request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(this, "Permissions Denied, App may misbehave...", Toast.LENGTH_SHORT).show();
            }
            // Runs in both branches, so the app continues to MainMenu even without location
            // permission.
            showSplashAd();
        }
    }
}
