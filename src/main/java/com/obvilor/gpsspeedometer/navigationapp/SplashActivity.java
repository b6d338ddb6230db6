package com.obvilor.gpsspeedometer.navigationapp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.c_2;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.g;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obvilor.gpsspeedometer.navigationapp.main.MainMenu;

/**
 * Loads a full-screen ad, asks for location permission, then moves on to MainMenu.
 */
public class SplashActivity extends c_2 {
    private g interstitialAd;
    /**
     * Ties the permission request to its result in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 100;
    public FirebaseAnalytics analytics;
    Bundle extras;

    private void showSplashAd()
    {
        // Waits 500 ms, then shows the ad if it is ready, or otherwise goes straight to MainMenu.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(interstitialAd.a())
                {
                    interstitialAd.b();
                }
                else
                {
                    startActivity(new Intent(SplashActivity.this,MainMenu.class));
                    SplashActivity.this.finish();
                }
                // Set after the show request. Its c() opens MainMenu and finishes the splash.
                // Exceptions there are printed, not rethrown.
                interstitialAd.a(new com.google.android.gms.ads.a_2() {
                    @Override
                    public void c() {
                        try {
                            startActivity(new Intent(SplashActivity.this,MainMenu.class));
                            SplashActivity.this.finish();
                        }catch (Exception e){e.printStackTrace();}
                    }

                    @Override
                    public void e() {
                        extras.putString("InterstitleAdClicked","Splash admob InterstitleAdClicked");
                        analytics.a("InterstitleAdClicked", extras);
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
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash);
        interstitialAd = new g(this);
        interstitialAd.a(getString(R.string.interstitial_full_screen));
        com.google.android.gms.ads.c_2 adRequest= new com.google.android.gms.ads.c_2.a_2().a();
        interstitialAd.a(new com.google.android.gms.ads.a_2() {
            @Override
            public void e() {
                extras.putString("InterstitleAdClicked","Splash admob InterstitleAdClicked");
                analytics.a("InterstitleAdClicked", extras);
            }
        });
        interstitialAd.a(adRequest);

        String[] permissionList = new String[]{ Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION};
        // The request is skipped only when both fine and coarse location are already granted.
        if (android.support.v4.a.a_2.a(this, permissionList[0]) == PackageManager.PERMISSION_GRANTED && android.support.v4.a.a_2.a(this, permissionList[1]) == PackageManager.PERMISSION_GRANTED) {
            showSplashAd();
        } else {
            android.support.v4.app.a_2.a(this, permissionList, permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.permissionRequestCode) {
            // Only the first result, fine location, is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                Toast.makeText(this, "Permissions Denied, App may misbehave...", Toast.LENGTH_SHORT).show();
            }
            // The splash continues whether or not permission was granted.
            showSplashAd();
        }
    }
}
