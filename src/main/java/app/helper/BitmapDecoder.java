/*
 * Decodes an image file at reduced resolution in two passes. The first pass reads only the
 * dimensions; calculateSampleSize then picks a power-of-two reduction, and the second pass decodes
 * the pixels with that factor.
 */
package app.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {
    public int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // outHeight and outWidth must already be filled by a bounds-only decode, as decodeSampled
        // does.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Double the sample size while both scaled dimensions still exceed the requested size
            while ((height / sampleSize) > reqHeight && (width / sampleSize) > reqWidth) {
                // Example: 4000x3000 with a request of 1000x1000 gives 1 -> 2 (2000x1500, both
                // still larger) -> 4; at 4 the height is 750, so the loop stops and returns 4,
                // giving a 1000x750 bitmap.
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    public Bitmap decodeSampled(String filePath, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills the size
        // fields.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
