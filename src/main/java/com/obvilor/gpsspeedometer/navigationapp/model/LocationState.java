package com.obvilor.gpsspeedometer.navigationapp.model;

/**
 * The last fix and the feature chosen on the main menu, shared by every screen. Latitude and
 * longitude stay 0 until the first fix.
 */
public class LocationState {
    public static double latitude;
    public static double longitude;
    /**
     * This is null until a feature is picked on the main menu.
     */
    public static AppMode currentFeature;
}
