/*
 * Sunrise and sunset as built by LocationProvider, where "--:--" stands for a day without one;
 * WeatherSource stores and restores both strings.
 */
package com.obvilor.gpsspeedometer.navigationapp.compass.data.model;

/**
 * Sunrise and sunset as "HH:mm" text.
 */
public class SunTimes {
    private final String sunrise;
    private final String sunset;

    public SunTimes(String sunrise, String sunset) {
        this.sunrise = sunrise;
        this.sunset = sunset;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }
}
