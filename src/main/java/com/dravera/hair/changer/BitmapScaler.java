/*
 * Resizes and reshapes Android bitmaps for display and output. resizeRotate shrinks a bitmap to
 * fit a box and can rotate it, and resize is the same call with no rotation. createScaledBitmap
 * draws into a new ARGB_8888 bitmap, using computeSourceRect to pick which part of the source is
 * read and computeTargetRect to pick the output size. All methods are static and keep no state.
 */
package com.dravera.hair.changer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Scales a bitmap to fit a box while keeping its aspect ratio, with optional rotation, or into a
 * target rectangle that crops or fits the source.
 */
public class BitmapScaler
{
    /**
     * Never enlarges: a bitmap already inside the box comes back as the same instance, not a copy.
     */
    public static Bitmap resize(Bitmap bitmap, int maxWidth, int maxHeight) throws OutOfMemoryError
    {
        return resizeRotate(bitmap, maxWidth, maxHeight, 0);
    }

    public static Bitmap resizeRotate(Bitmap bitmap, int maxWidth, int maxHeight, int degrees) throws OutOfMemoryError
    {
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        int destWidth, destHeight;

        // For a quarter turn the box is swapped before fitting, so that after rotation the result
        // fits maxWidth by maxHeight. For example, 400 by 300 turned 90 into 200 by 100 is fitted
        // to 100 by 200, giving 100 by 75, which turns to 75 by 100. Other angles keep the box as
        // given.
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
            // A source that already fits keeps its size, so a rotation alone is done at scale 1.
            destWidth = srcWidth;
            destHeight = srcHeight;
        }

        // Returns the input itself, so callers must not assume they own a separate bitmap.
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
            // Scale is applied before rotation, and createBitmap sizes the output to the
            // transformed bounds, so a 90 or 270 turn swaps the result's width and height.
            Matrix m = new Matrix();
            float scalex = (float) destWidth / srcWidth;
            float scaley = (float) destHeight / srcHeight;
            m.postScale(scalex, scaley);
            m.postRotate(degrees);
            bmOut = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, m, true);
        }

        return bmOut;
    }

    public static Bitmap createScaledBitmap(Bitmap b, int targetWidth,
                                            int targetHeight, ScaleType type) {
        Rect src = computeSourceRect(b.getWidth(), b.getHeight(), targetWidth,
                targetHeight, type);
        Rect dst = computeTargetRect(b.getWidth(), b.getHeight(), targetWidth,
                targetHeight, type);

        // The output takes the size of dst, so with FIT it can be smaller than the target on one
        // side.
        Bitmap result = Bitmap.createBitmap(dst.width(), dst.height(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(b, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    // CROP takes a centered region of the source matching the target aspect ratio
    public static Rect computeSourceRect(int width, int height, int targetWidth,
                                         int targetHeight, ScaleType type) {
        if (type == ScaleType.CROP) {
            float srcAspect = (float) width / height;
            float dstAspect = (float) targetWidth / targetHeight;
            // For example, 400 by 300 cropped to 100 by 100 gives a width of 300, x of 50 and the
            // region 50,0 to 350,300.
            if (srcAspect > dstAspect) {
                int dstWidth = (int) (height * dstAspect);
                int x = (width - dstWidth) / 2;
                return new Rect(x, 0, x + dstWidth, height);
            } else {
                int dstHeight = (int) (width / dstAspect);
                int y = (height - dstHeight) / 2;
                return new Rect(0, y, width, y + dstHeight);
            }
        } else {
            // FIT, and any other type, reads the whole source.
            return new Rect(0, 0, width, height);
        }
    }

    // FIT shrinks the target so the whole source fits with its aspect ratio kept
    public static Rect computeTargetRect(int width, int height, int targetWidth,
                                         int targetHeight, ScaleType type) {
        if (type == ScaleType.FIT) {
            float srcAspect = (float) width / height;
            float dstAspect = (float) targetWidth / targetHeight;
            // For example, 400 by 300 fitted to 100 by 100 has aspect 1.33, above 1, so the target
            // becomes 100 by 75.
            if (srcAspect > dstAspect) {
                return new Rect(0, 0, targetWidth, (int) (targetWidth / srcAspect));
            } else {
                return new Rect(0, 0, (int) (targetHeight * srcAspect), targetHeight);
            }
        } else {
            // CROP fills the whole target, since its source region already has the target's aspect
            // ratio.
            return new Rect(0, 0, targetWidth, targetHeight);
        }
    }

    public enum ScaleType {
        CROP, FIT
    }
}
