package com.dravera.hair.changer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.support.v4.content.FileProvider;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

/** Photos that the tests make, and a reset of FileProvider's path cache between tests. */
final class TestFiles {

    /** A JPEG whose left half is the colour and right half white, with an EXIF orientation unless 0. */
    static File jpeg(String name, int width, int height, int color, int orientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(color);
        // Only the left half is painted in the colour, so tests can tell a turn or mirror from
        // where that half lands.
        new Canvas(bitmap).drawRect(0, 0, width / 2f, height, paint);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 still shifts colours slightly, which is why tests compare with a
            // tolerance.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Orientation 0 writes no tag at all, which is different from writing NORMAL.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** FileProvider keeps its roots in a static cache, while each test gets a new data folder. */
    static void clearFileProviderCache() throws ReflectiveOperationException {
        // The private static field "sCache" is reached by reflection. Renaming it in the support
        // library makes this throw.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Only static helpers live here, so there are no instances.
     */
    private TestFiles() {
    }
}
