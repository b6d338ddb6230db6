/*
 * Records the tapped feature in the static LocationState.currentFeature and opens SubMenu, which
 * shows the chosen feature's items; the intent itself carries nothing. All four buttons share this
 * activity as click handler.
 */
package com.obvilor.gpsspeedometer.navigationapp.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obvilor.gpsspeedometer.navigationapp.R;
import com.obvilor.gpsspeedometer.navigationapp.model.AppMode;
import com.obvilor.gpsspeedometer.navigationapp.model.LocationState;

/**
 * The start screen: each of the four features opens SubMenu with that feature's items.
 */
public class MainMenu extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);
        findViewById(R.id.mapNavigation).setOnClickListener(this);
        findViewById(R.id.compass).setOnClickListener(this);
        findViewById(R.id.speedometer).setOnClickListener(this);
        findViewById(R.id.travel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // An id not listed here leaves the previous feature in place and still opens SubMenu.
        switch (view.getId()) {
            case R.id.mapNavigation:
                LocationState.currentFeature = AppMode.MAP_AND_NAVIGATION;
                break;
            case R.id.compass:
                LocationState.currentFeature = AppMode.COMPASS;
                break;
            case R.id.speedometer:
                LocationState.currentFeature = AppMode.SPEED_METER;
                break;
            case R.id.travel:
                LocationState.currentFeature = AppMode.TRAVEL;
                break;
        }
        // The feature must be set before this call, since SubMenu gets it only from the static
        // field.
        startActivity(new Intent(this, SubMenu.class));
    }
}
