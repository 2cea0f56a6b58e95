package com.dravera.hair.changer;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Scales a bitmap to fit a box while keeping its aspect ratio, with optional rotation.
 */
public class BitmapScaler
{
    public static Bitmap resize(Bitmap bitmap, int maxWidth, int maxHeight) throws OutOfMemoryError
    {
        return resizeRotate(bitmap, maxWidth, maxHeight, 0);
    }

    public static Bitmap resizeRotate(Bitmap bitmap, int maxWidth, int maxHeight, int degrees) throws OutOfMemoryError
    {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        int destWidth, destHeight;

        // For 90 and 270 degrees the box is swapped, because width and height trade places after
        // rotation.
        if (degrees == 90 || degrees == 270)
        {
            destWidth = maxHeight;
            destHeight = maxWidth;
        }
        else
        {
            destWidth = maxWidth;
            destHeight = maxHeight;
        }

        boolean toScale = false;

        if (srcWidth > destWidth || srcHeight > destHeight)
        {
            toScale = true;
            // The side that is longer against the box is fitted to it. For example, 400 by 300
            // into 200 by 200 gives 200 by 150.
            if ((float) srcWidth / srcHeight > (float) destWidth / destHeight)
            {
                destHeight = (int) (srcHeight * ((float) destWidth / srcWidth));
            }
            else
            {
                destWidth = (int) (srcWidth * ((float) destHeight / srcHeight));
            }
        }
        else
        {
            destWidth = srcWidth;
            destHeight = srcHeight;
        }

        // Returns the same instance when it is already small enough and not rotated; callers
        // should not recycle it believing it is a copy.
        if (!toScale && degrees == 0)
        {
            return bitmap;
        }

        Bitmap bmOut;
        if (degrees == 0)
        {
            bmOut = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, true);
        }
        else
        {
            Matrix m = new Matrix();
            float scalex = (float) destWidth / srcWidth;
            float scaley = (float) destHeight / srcHeight;
            m.postScale(scalex, scaley);
            // The rotation is applied after the scale; createBitmap offsets the rotated result so
            // it stays in bounds.
            m.postRotate(degrees);
            bmOut = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, m, true);
        }

        return bmOut;
    }
}
