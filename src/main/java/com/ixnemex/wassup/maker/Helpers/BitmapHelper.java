/*
 * Chooses a power-of-two BitmapFactory sample size for decoding an image near a requested size.
 */
package com.ixnemex.wassup.maker.Helpers;

import android.graphics.BitmapFactory;

public class BitmapHelper
{
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
    {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)
        {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Example: 1000x800 with 200x200 requested goes to 2, then 4, then stops at 400/4=100,
            // returning 4, which decodes to 250x200.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
