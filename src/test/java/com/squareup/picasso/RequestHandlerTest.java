/*
 * Loads a 400x300 PNG through a new Picasso with a requested size, and reads from the Robolectric
 * bitmap's description which inSampleSize the decode used. The expected values show how the
 * requested width, height and centerInside pick that sample size. The last test checks
 * RequestHandler.Result's rules on its arguments.
 */
package com.squareup.picasso;

import static com.squareup.picasso.Picasso.LoadedFrom.DISK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import okio.Buffer;

/** Picasso decodes files through the app's RequestHandler: bounds first, then a sample size. */
@RunWith(RobolectricTestRunner.class)
public class RequestHandlerTest {

    private Bitmap got;

    private String decode(int w, int h, boolean centerInside) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.png");
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", file);
        RequestCreator load = new Picasso.Builder(RuntimeEnvironment.getApplication()).build().load(file).resize(w, h);
        if (centerInside) {
            load.centerInside();
        }
        // get() decodes synchronously and Picasso refuses it on the main thread, hence the
        // separate executor.
        got = Executors.newSingleThreadExecutor().submit(load::get).get();
        String d = shadowOf(got).getDescription();
        // Keeps only the part before " at ", which names the decode options.
        return d.split(" at ")[0];
    }

    @Test
    public void resizedFileDecodesBoundsFirstThenSamples() throws Exception {
        // The ratios are 400/100 = 4 and 300/100 = 3; the smaller one is used, and the resize
        // afterwards gives exactly 100x100.
        assertEquals("Bitmap with options inSampleSize=3", decode(100, 100, false));
        assertEquals(100, got.getWidth());
        assertEquals(100, got.getHeight());
    }

    @Test
    public void sampleSizeRules() throws Exception {
        // centerInside takes the larger ratio, 4. A zero side is left out of the choice, so width
        // alone gives 4 and height alone 3, and a request larger than the image gets no sampling.
        assertEquals("Bitmap with options inSampleSize=4", decode(100, 100, true));
        assertEquals("Bitmap with options inSampleSize=4", decode(100, 0, false));
        assertEquals("Bitmap with options inSampleSize=3", decode(0, 100, false));
        assertEquals("Bitmap", decode(800, 600, false));
    }

    @Test
    public void resultTakesOneOfBitmapAndSourceWithLoadedFrom() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        assertEquals(bitmap, new RequestHandler.Result(bitmap, DISK).getBitmap());
        assertThrows(NullPointerException.class, () -> new RequestHandler.Result((Bitmap) null, DISK));
        assertThrows(NullPointerException.class, () -> new RequestHandler.Result(new Buffer(), null));
        // Exactly one of bitmap and source must be given: passing both, or neither, fails an
        // assertion.
        assertThrows(AssertionError.class, () -> new RequestHandler.Result(bitmap, new Buffer(), DISK, 0));
        assertThrows(AssertionError.class, () -> new RequestHandler.Result(null, null, DISK, 0));
    }
}
