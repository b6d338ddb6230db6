// Stand-in for the Mobile Ads SDK's ad listener: callbacks the app overrides, none of them called
// here since no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
