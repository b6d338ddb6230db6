/*
 * Static helpers that turn raw numbers into readout text (an eight-point compass letter,
 * degree-minute-second text, a Celsius temperature), plus a check for an active network
 * connection.
 */
package com.obvilor.gpsspeedometer.navigationapp.compass.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public class NavUtils {

    /**
     * Each 45-degree sector centred on a point maps to its letters, e.g. 100 lies in [67.5, 112.5)
     * and gives "E". Values from 337.5 upward, including 360 and beyond, give "N". Negatives and
     * NaN match no range and return an empty string.
     */
    public static  String getDirection(float bearing)
    {
        String direction="";
        if(bearing>=0 && bearing<22.5 || bearing>=337.5)
            direction="N";
        if(bearing>=22.5 && bearing<67.5)
            direction="NE";
        if(bearing>=67.5 && bearing<112.5)
            direction="E";
        if(bearing>=112.5 && bearing<157.5)
            direction="SE";
        if(bearing>=157.5 && bearing<202.5)
            direction="S";
        if(bearing>=202.5 && bearing<247.5)
            direction="SW";
        if(bearing>=247.5 && bearing<292.5)
            direction="W";
        if(bearing>=292.5 && bearing<337.5)
            direction="NW";
        return direction;
    }

    /**
     * No active network (null info) counts as disconnected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectMgr.getActiveNetworkInfo();
        return activeInfo != null && activeInfo.isConnected();
    }

    /**
     * Whole degrees come from truncation and whole minutes from the remaining fraction times 60.
     * The rest times 3600 is printed as rounded seconds, e.g. 12.5 gives 12°30'0".
     */
    public static String formatDegreesMinutes(float coordinate){
        long degrees = (long)coordinate;
        float coordinateNoDegrees = coordinate-degrees;
        long minutes = (long)(coordinateNoDegrees*60);
        float coordinateNoMinutes = coordinateNoDegrees-(minutes/60f);
        float seconds = coordinateNoMinutes*3600;
        return String.format(Locale.US, "%d\u00B0%d'%.0f\"", degrees, minutes, seconds);
    }

    /**
     * The input is taken in tenths of a degree: 235 becomes 23.5, which %.0f rounds half up to
     * "24°C".
     */
    public static String formatTemperature(float temp) {
        temp = temp/10.0f;
        return String.format(Locale.US, "%.0f\u00B0C", temp);
    }
}
