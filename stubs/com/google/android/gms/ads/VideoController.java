// Stand-in for the Mobile Ads SDK's video controller of a native ad; no ad, so no video.
package com.google.android.gms.ads;

public class VideoController {
    public abstract static class VideoLifecycleCallbacks {
        /** The video ended. */
        public void d() {
        }
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    /** Whether the ad has video content. */
    public boolean b() {
        return false;
    }
}
