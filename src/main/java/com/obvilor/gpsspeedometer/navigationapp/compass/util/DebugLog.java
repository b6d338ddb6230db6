/*
 * Sends a message to the Android debug log under the given tag.
 */
package com.obvilor.gpsspeedometer.navigationapp.compass.util;

import android.util.Log;

public class DebugLog {

    public static void log(String tag, String message) {
            Log.d(tag, message);
    }
}
