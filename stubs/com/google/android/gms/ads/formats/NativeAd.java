// Stand-in for the Mobile Ads SDK's native ad base and its image asset; no ad ever loads here.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
