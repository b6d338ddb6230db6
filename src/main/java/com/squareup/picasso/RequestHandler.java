package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.NetworkInfo;

import java.io.IOException;

import okio.Source;

public abstract class RequestHandler {

    /**
     * Holds exactly one of a decoded bitmap or a source, never both, plus where it came from and
     * the EXIF orientation.
     */
    public static final class Result {
        private final Source source;
        private final Bitmap bitmap;
        private final Picasso.LoadedFrom loadedFrom;
        private final int exifOrientation;

        /**
         * loadedFrom must be non-null or the call throws. The public constructors always pass an
         * EXIF orientation of 0.
         */
        Result(Bitmap bitmap, Source source, Picasso.LoadedFrom loadedFrom, int exifOrientation) {
            // exactly one of bitmap and source must be given
            if ((bitmap != null) == (source != null)) {
                throw new AssertionError();
            }
            this.bitmap = bitmap;
            this.source = source;
            this.loadedFrom = Utils.checkNotNull(loadedFrom, "loadedFrom == null");
            this.exifOrientation = exifOrientation;
        }

        public Result(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            this(Utils.checkNotNull(bitmap, "bitmap == null"), null, loadedFrom, 0);
        }

        public Result(Source source, Picasso.LoadedFrom loadedFrom) {
            this(null, Utils.checkNotNull(source, "source == null"), loadedFrom, 0);
        }

        public Bitmap getBitmap() {
            return this.bitmap;
        }

        public Source getSource() {
            return this.source;
        }

        public Picasso.LoadedFrom getLoadedFrom() {
            return this.loadedFrom;
        }

        int getExifOrientation() {
            return this.exifOrientation;
        }
    }

    /**
     * Defaults are no retries, no retry on network change and no replay. Subclasses opt in by
     * overriding.
     */
    int getRetryCount() {
        return 0;
    }

    boolean shouldRetry(boolean airplaneMode, NetworkInfo info) {
        return false;
    }

    boolean supportsReplay() {
        return false;
    }

    public abstract boolean canHandleRequest(Request request);

    public abstract Result load(Request request, int networkPolicy) throws IOException;

    static BitmapFactory.Options createBitmapOptions(Request data) {
        boolean justBounds = data.hasSize();
        boolean hasConfig = data.config != null;
        BitmapFactory.Options options = null;
        // Returns null when nothing differs from the decoder defaults, so callers must accept null
        // options. requiresInSampleSize treats null as false.
        if (justBounds || hasConfig || data.purgeable) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = justBounds;
            options.inInputShareable = data.purgeable;
            options.inPurgeable = data.purgeable;
            if (hasConfig) {
                options.inPreferredConfig = data.config;
            }
        }
        return options;
    }

    static boolean requiresInSampleSize(BitmapFactory.Options options) {
        return options != null && options.inJustDecodeBounds;
    }

    static void calculateInSampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options, Request request) {
        calculateInSampleSize(reqWidth, reqHeight, options.outWidth, options.outHeight, options, request);
    }

    /**
     * The ratios are floored. For a 4000x3000 image and a 1000x1000 target, the width ratio is 4
     * and the height ratio is 3. With request.centerInside set, the larger (4) is used, otherwise
     * the smaller (3). A zero target dimension lets the other one decide. An image no larger than
     * the target keeps 1.
     */
    static void calculateInSampleSize(int reqWidth, int reqHeight, int width, int height, BitmapFactory.Options options, Request request) {
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (reqHeight == 0) {
                inSampleSize = (int) Math.floor((float) width / reqWidth);
            } else if (reqWidth == 0) {
                inSampleSize = (int) Math.floor((float) height / reqHeight);
            } else {
                int heightRatio = (int) Math.floor((float) height / reqHeight);
                int widthRatio = (int) Math.floor((float) width / reqWidth);
                if (request.centerInside) {
                    inSampleSize = Math.max(heightRatio, widthRatio);
                } else {
                    inSampleSize = Math.min(heightRatio, widthRatio);
                }
            }
        }
        options.inSampleSize = inSampleSize;
        // Cleared so the next decode with these options produces pixels instead of only bounds.
        options.inJustDecodeBounds = false;
    }
}
