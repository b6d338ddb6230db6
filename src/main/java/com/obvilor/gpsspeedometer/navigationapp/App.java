/*
 * Sets up the process: installs MultiDex in attachBaseContext, then initializes Firebase and the
 * Mobile Ads SDK with the App_ID string resource in onCreate.
 */
package com.obvilor.gpsspeedometer.navigationapp;

import android.app.Application;
import android.content.Context;

import android.support.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;

public class App extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
        MobileAds.initialize(this, getString(R.string.App_ID));
    }
}
