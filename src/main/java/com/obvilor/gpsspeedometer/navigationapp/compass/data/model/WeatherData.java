package com.obvilor.gpsspeedometer.navigationapp.compass.data.model;

/**
 * What the compass shows of a fix: where it is, its address, the air pressure in hPa, the
 * temperature in tenths of a degree and the sun times there.
 */
public class WeatherData {
    /**
     * These are floats, as SharedPreferences stores them, which keeps about five decimal places of
     * a degree.
     */
    private final float latitude;
    private final float longitude;
    private final double altitude;
    private final String address;
    /**
     * This is 0 when there is no barometer or no reading has come yet.
     */
    private final float pressure;
    /**
     * The battery's temperature in tenths of a degree: 312 is 31.2.
     */
    private final float temperature;
    private final SunTimes sunTimes;

    public WeatherData(float latitude, float longitude, double altitude, String address, float pressure, float temperature, SunTimes sunTimes) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
        this.address = address;
        this.pressure = pressure;
        this.temperature = temperature;
        this.sunTimes = sunTimes;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public String getAddress() {
        return address;
    }

    public float getPressure() {
        return pressure;
    }

    public float getTemperature() {
        return temperature;
    }

    public SunTimes getSunTimes() {
        return sunTimes;
    }
}
