// Stand-in for the Google Mobile Ads SDK entry point (Play services, not usable with the support
// library here): there is no ad service, so starting it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
