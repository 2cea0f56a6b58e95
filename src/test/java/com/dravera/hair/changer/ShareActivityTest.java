/*
 * Launches the share screen with a freshly made 1200x900 JPEG's absolute path in the "mImageUri"
 * extra. It then checks the fitted preview and its message, the three app buttons and the generic
 * share chooser, and the toast shown when an app cannot be started. It also checks the
 * promoted-app list and the store-page intents its rows open. The last test calls
 * BitmapScaler.resize and resizeRotate directly with bitmaps of known sizes.
 */
package com.dravera.hair.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    /**
     * These three arrays run in parallel: index i of each describes the same share button.
     */
    private static final int[] APP_BUTTONS = {R.id.share_facebook, R.id.share_whatup, R.id.share_instagram};
    private static final String[] APP_PACKAGES = {"com.facebook.katana", "com.whatsapp", "com.instagram.android"};
    private static final String[] APP_NAMES = {"facebook", "whatsapp", "instagram"};

    /**
     * Set by launch, so tests can compare the stream extra with the file's path.
     */
    private File saved;

    private ShareActivity launch() throws Exception {
        // 1200x900 is fitted to 200x150 on screen, a scale of one sixth.
        saved = TestFiles.jpeg("turban_changer_1.jpg", 1200, 900, 0xFF1565C0, 0);
        Intent intent = new Intent().putExtra("mImageUri", saved.getAbsolutePath());
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void savedImageShowsFittedWithMessage() throws Exception {
        ShareActivity activity = launch();
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgShare)).getDrawable()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(150, shown.getHeight());
        assertEquals("Image Saved To Hair Changer Folder.",
                ((TextView) activity.findViewById(R.id.savedMessageTextView)).getText().toString());
    }

    @Test
    public void appButtonsAndOtherSendTheImage() throws Exception {
        ShareActivity activity = launch();
        for (int i = 0; i < APP_BUTTONS.length; i++) {
            activity.findViewById(APP_BUTTONS[i]).performClick();
            // The started intent carries the send intent in its EXTRA_INTENT extra, the way a
            // chooser does.
            Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/*", send.getType());
            assertEquals(APP_PACKAGES[i], send.getPackage());
            // The stream is Uri.parse of the bare path, so it has no scheme.
            assertEquals(Uri.parse(saved.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        activity.findViewById(R.id.share_other).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Without a package the send intent may go to any app that handles images.
        assertNull(send.getPackage());
        assertEquals(Uri.parse(saved.getAbsolutePath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void appButtonToastsWhenTheAppCannotBeStarted() throws Exception {
        ShareActivity activity = launch();
        // With checkActivities on, starting an intent that no installed activity resolves throws
        // ActivityNotFoundException, and that is what leads each button to its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int i = 0; i < APP_BUTTONS.length; i++) {
            activity.findViewById(APP_BUTTONS[i]).performClick();
            assertEquals(APP_NAMES[i] + " is not installed in your device !", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void promoListShowsNineteenAppsAndOpensTheirStorePages() throws Exception {
        ShareActivity activity = launch();
        ListView list = activity.findViewById(R.id.promoapps);
        ListAdapter adapter = list.getAdapter();
        assertEquals(19, adapter.getCount());
        for (int position = 0; position < adapter.getCount(); position++) {
            // A null convertView makes the adapter build a fresh row each time, so every row is
            // inflated and filled.
            View row = adapter.getView(position, null, list);
            assertNotNull(((ImageView) row.findViewById(R.id.icon_image)).getDrawable());
            assertFalse(((TextView) row.findViewById(R.id.app_name_text)).getText().toString().isEmpty());
        }

        String[][] taps = {{"0", "com.dravera.movie.maker"}, {"9", "com.dravera.salwarsuit.photo.maker"},
                {"18", "com.aksharainfotech.fake.call.sms"}};
        for (String[] tap : taps) {
            int position = Integer.parseInt(tap[0]);
            // performItemClick calls the list's item click listener with position and id both set
            // to the row index.
            list.performItemClick(adapter.getView(position, null, list), position, position);
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            // The store page is built from the package id that belongs to the tapped row.
            assertEquals("https://play.google.com/store/apps/details?id=" + tap[1], store.getDataString());
        }
    }

    @Test
    public void resizeFitsWithinTheBoxAndRotationSwapsIt() {
        Bitmap wide = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // 400x300 into 200x200 scales by 0.5 to 200x150.
        Bitmap fitted = BitmapScaler.resize(wide, 200, 200);
        assertEquals(200, fitted.getWidth());
        assertEquals(150, fitted.getHeight());

        Bitmap tall = BitmapScaler.resize(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), 200, 200);
        assertEquals(150, tall.getWidth());
        assertEquals(200, tall.getHeight());

        // Boxes of another shape than the source: the side that overflows more is the one fitted.
        Bitmap flatBox = BitmapScaler.resize(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888), 1000, 100);
        // 2000x1000 into 1000x100 overflows 2 times in width and 10 times in height, so the height
        // is fitted: 200x100.
        assertEquals(200, flatBox.getWidth());
        assertEquals(100, flatBox.getHeight());
        Bitmap narrowBox = BitmapScaler.resize(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), 100, 1000);
        assertEquals(100, narrowBox.getWidth());
        // 300x400 into 100x1000 overflows only in width, 3 times, giving 100x133, with 133.3
        // truncated.
        assertEquals(133, narrowBox.getHeight());

        Bitmap small = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        // A bitmap already inside the box is returned as the same instance.
        assertSame(small, BitmapScaler.resize(small, 200, 200));

        // Into 200x100 turned by 90: fitted to the swapped 100x200 box as 100x75, then turned.
        Bitmap turned = BitmapScaler.resizeRotate(wide, 200, 100, 90);
        assertEquals(75, turned.getWidth());
        assertEquals(100, turned.getHeight());
    }
}
