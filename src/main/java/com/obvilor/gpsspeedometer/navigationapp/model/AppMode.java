package com.obvilor.gpsspeedometer.navigationapp.model;

/**
 * The four features of the main menu; SubMenu shows the items of the chosen one.
 */
public enum AppMode {
    /**
     * MainMenu stores one of these in LocationState.currentFeature.
     */
    MAP_AND_NAVIGATION, COMPASS, TRAVEL, SPEED_METER
}
