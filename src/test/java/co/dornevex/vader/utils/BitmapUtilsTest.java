/*
 * Checks the bitmap helpers' sample-size arithmetic and scaling against real pixels: the native
 * graphics mode lets Robolectric encode and decode actual images. sampleSize() hands
 * calculateInSampleSize only the outWidth and outHeight that a bounds-only decode would fill in,
 * and size() reduces a bitmap to "WxH" for compact assertions.
 */
package co.dornevex.vader.utils;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void sampleSizeIsTheLargestPowerOfTwoKeepingBothSidesAtLeastRequested() {
        // At 2 the image is 2000x1500, both sides at least 1000; at 4 the height would be 750, too
        // short.
        assertEquals(2, sampleSize(4000, 3000, 1000, 1000));
        // 4000 / 4 gives 1000 on both sides, still enough; at 8 both sides would be 500.
        assertEquals(4, sampleSize(4000, 4000, 1000, 1000));
        assertEquals(4, sampleSize(1440, 2560, 360, 640)); // exactly the screen at 4
        assertEquals(1, sampleSize(8000, 1000, 1000, 1000)); // the short side rules
        assertEquals(1, sampleSize(500, 500, 1000, 1000)); // smaller than asked
    }

    @Test
    public void scalingKeepsTheRatio() {
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Bitmap small = Bitmap.createBitmap(50, 100, Bitmap.Config.ARGB_8888);
        // 400x200 into 100x100: the width limits with a factor of 0.25, giving 100x50.
        assertEquals("100x50", size(BitmapUtils.createScaledDownBitmap(wide, 100, 100)));
        assertSame(small, BitmapUtils.createScaledDownBitmap(small, 100, 100)); // never enlarged
        // Scaling to fit may enlarge: 50x100 into 200x200 doubles to 100x200, with the height
        // limiting.
        assertEquals("100x200", size(BitmapUtils.createScaledToFitBitmap(small, 200, 200)));
        // 400x200 into 360x640: the width factor 0.9 is below the height factor 3.2, so 360x180.
        assertEquals("360x180", size(BitmapUtils.createScaledToFitBitmap(wide, 360, 640)));
        assertNull(BitmapUtils.createScaledToFitBitmap(null, 360, 640));

        // A stream is sampled, then scaled down to fit; a null stream or bytes that are no image give null.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Bitmap loaded = BitmapUtils.loadFromInputStream(new ByteArrayInputStream(png.toByteArray()), 100, 100,
                RuntimeEnvironment.getApplication(), "p");
        // By the rule above, 800x600 against 100x100 samples at 4 and decodes 200x150, since 8
        // would make the height 75. Scaling that down to fit gives 100x75.
        assertEquals("100x75", size(loaded));
        assertNull(BitmapUtils.loadFromInputStream(null, 100, 100, RuntimeEnvironment.getApplication(), "n"));
        // Three bytes that decode to no image.
        assertNull(BitmapUtils.loadFromInputStream(new ByteArrayInputStream(new byte[]{1, 2, 3}), 100, 100,
                RuntimeEnvironment.getApplication(), "x"));
    }
}
