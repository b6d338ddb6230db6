// Stand-in for the Mobile Ads SDK's app-install native ad: the asset getters the app reads. No ad
// ever loads here, so nothing creates one.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public abstract class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    /** Headline. */
    public abstract CharSequence b();

    /** Images. */
    public abstract List<NativeAd.Image> c();

    /** Body. */
    public abstract CharSequence d();

    /** Icon. */
    public abstract NativeAd.Image e();

    /** Call to action. */
    public abstract CharSequence f();

    /** Star rating. */
    public abstract Double g();

    /** Store. */
    public abstract CharSequence h();

    /** Price. */
    public abstract CharSequence i();

    /** Video controller. */
    public abstract VideoController j();
}
