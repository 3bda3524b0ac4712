package co.dornevex.vader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;

import to.talk.logging.Logger;
import to.talk.logging.LoggerFactory;

public class BitmapUtils {

    private static final Logger _logger = LoggerFactory.getTrimmer(BitmapUtils.class, "bitmap");

    /**
     * A BitmapDrawable gives its own bitmap. Any other drawable is drawn at its intrinsic size
     * (1 px for a side it does not define) into a new bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Shrinks the bitmap, keeping its ratio, until it fits within maxWidth x maxHeight. A bitmap
     * that already fits is returned as is; it is never enlarged.
     */
    public static Bitmap createScaledDownBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap.getWidth() <= maxWidth && bitmap.getHeight() <= maxHeight) {
            return bitmap;
        }
        return createScaledToFitBitmap(bitmap, maxWidth, maxHeight);
    }

    /**
     * The largest power of two that, used as inSampleSize, keeps both decoded sides at least the
     * requested size. For a 4000 x 3000 image and 1000 x 1000 requested this gives 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;
        while ((width / (inSampleSize * 2)) >= reqWidth && (height / (inSampleSize * 2)) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Scales the bitmap up or down, keeping its ratio, to the largest size that fits within
     * width x height. Null in gives null out.
     */
    @Nullable
    public static Bitmap createScaledToFitBitmap(@Nullable Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int scaledWidth = Math.max(Math.round(bitmap.getWidth() * scale), 1);
        int scaledHeight = Math.max(Math.round(bitmap.getHeight() * scale), 1);
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }

    /**
     * Decodes the stream sampled for width x height and scales the result down to fit within
     * them. The stream is read whole and closed. Returns null for a null stream, a read failure
     * or data that is not an image; name only identifies the image in the log.
     */
    @Nullable
    public static Bitmap loadFromInputStream(@Nullable InputStream inputStream, int width, int height, Context context, String name) {
        if (inputStream == null) {
            return null;
        }
        Bitmap bitmap = null;
        try {
            byte[] data = ByteStreams.toByteArray(inputStream);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            Bitmap decoded = BitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (decoded != null) {
                bitmap = createScaledDownBitmap(decoded, width, height);
            } else {
                _logger.warn("Unable to decode bitmap:{}", name);
            }
        } catch (IOException e) {
            _logger.warn("Exception while reading bitmap:{}", name, e);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                _logger.warn("Exception while closing stream of bitmap:{}", name, e);
            }
        }
        return bitmap;
    }
}
