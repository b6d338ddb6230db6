// Stand-in for the Mobile Ads SDK's native video options; no ad ever loads here.
package com.google.android.gms.ads;

public class VideoOptions {
    public static class Builder {
        /** Starts the video muted. */
        public Builder a(boolean startMuted) {
            return this;
        }

        /** Builds the options. */
        public VideoOptions a() {
            return new VideoOptions();
        }
    }
}
