// Stand-in for the Mobile Ads SDK's ad listener: callbacks the app overrides, none of them called
// here since no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad was closed. */
    public void c() {
    }

    /** The ad was clicked. */
    public void e() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
