/*
 * Drives the photo editor under Robolectric. Each test launches it with a generated JPEG's path in
 * the "imageUri" extra and runs the main looper until idle. It then reads bitmaps, image matrices
 * and colour filters back from the activity's views. Touches are built as raw multi-pointer
 * MotionEvents and dispatched to views, so gesture code receives the same events a finger would
 * give. BitmapScaler's static rectangle helpers are checked directly, and the private rotateBitmap
 * is checked through reflection.
 */
package com.dravera.hair.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MasterActivityTest {
    /**
     * Opaque blue that TestFiles.jpeg paints over the left half of every test photo; the right
     * half stays white, so a pixel's colour shows which side of the original it came from.
     */
    private static final int BLUE = 0xFF1565C0;

    @Before
    public void setUp() throws Exception {
        TestFiles.clearFileProviderCache();
    }

    private static void idle() {
        // With Robolectric's paused looper, work posted to the main thread runs only when idle is
        // called, so any check of layout or visibility after a click needs this first.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MasterActivity launch(File photo) {
        // The extra carries a plain file path, not a content URI.
        Intent intent = new Intent().putExtra("imageUri", photo.getPath());
        MasterActivity activity = Robolectric.buildActivity(MasterActivity.class, intent).setup().get();
        // Lets work that setup posted to the main thread finish before a test reads view sizes or
        // drawables.
        idle();
        return activity;
    }

    private static Bitmap shown(Activity activity, int imageViewId) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable fails here with a
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(imageViewId)).getDrawable()).getBitmap();
    }

    /** A JPEG's colours drift a little, so colours are compared channel by channel. */
    private static void assertColor(int expected, int actual) {
        // Each of red, green and blue may differ by at most 23 and alpha is not compared; expected
        // 1565C0 against 1A60C8 passes, with differences of 5, 5 and 8.
        assertTrue(String.format("expected %08X but was %08X", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 24
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }

    /** Sends a finger's event: pointers given as x, y pairs, in the view's coordinates. */
    private static void touch(View view, int action, float... xy) {
        // An odd trailing coordinate is dropped by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids follow index order, so a pointer at index 1 keeps id 1 from one event to the
            // next and the view can match it across events.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time equals event time, and meta state, buttons, device, edge flags, source and
        // flags are all 0 with precision 1; for ACTION_POINTER_DOWN the action value also carries
        // the pointer index.
        MotionEvent event = MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        // dispatchTouchEvent runs touch listeners and onTouchEvent the way a real touch would.
        view.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool after dispatch, so a view that kept a
        // reference to it would see reused data.
        event.recycle();
    }

    private static void tapThumbnail(Activity activity, int position) {
        RecyclerView gallery = activity.findViewById(R.id.common_gallery);
        // findViewByPosition returns null for a row that is not laid out, so callers make the
        // gallery visible and idle first.
        View thumbnail = gallery.getLayoutManager().findViewByPosition(position);
        float x = thumbnail.getLeft() + thumbnail.getWidth() / 2f;
        float y = thumbnail.getTop() + thumbnail.getHeight() / 2f;
        // A down and an up at the same point inside the RecyclerView, with no movement between
        // them, form the tap.
        touch(gallery, MotionEvent.ACTION_DOWN, x, y);
        touch(gallery, MotionEvent.ACTION_UP, x, y);
    }

    private static float[] colorFilterOf(Activity activity) {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) ((ImageView) activity.findViewById(R.id.mainImage)).getColorFilter()).getColorMatrix(matrix);
        // A 4x5 matrix flattened row by row: index 0 is the red scale and index 4 the red offset.
        return matrix.getArray();
    }

    @Test
    public void photoIsTurnedByItsExifOrientationThenFitted() throws Exception {
        MasterActivity activity = launch(TestFiles.jpeg("turned.jpg", 1200, 800, BLUE, ExifInterface.ORIENTATION_ROTATE_90));
        // Sampled to 600x400, turned to 400x600, then fitted to 320 by (470 - 160) as 206x310.
        Bitmap photo = shown(activity, R.id.mainImage);
        assertEquals(206, photo.getWidth());
        assertEquals(310, photo.getHeight());
        // The blue left half becomes the top after a quarter turn clockwise, so the top-centre
        // pixel is blue and the bottom-centre pixel is white.
        assertColor(BLUE, photo.getPixel(103, 20));
        assertColor(Color.WHITE, photo.getPixel(103, 290));
        View container = activity.findViewById(R.id.mLayout);
        // The container takes the fitted photo's size, not the screen's.
        assertEquals(206, container.getWidth());
        assertEquals(310, container.getHeight());

        // ORIENTATION_NORMAL and 0, for which TestFiles writes no tag, both leave the photo
        // unturned: 600x400 fitted into 320 by 310 scales by 320/600 to 320x213, with 213.3
        // truncated.
        for (int orientation : new int[]{ExifInterface.ORIENTATION_NORMAL, 0}) {
            Bitmap upright = shown(launch(TestFiles.jpeg("upright.jpg", 1200, 800, BLUE, orientation)), R.id.mainImage);
            assertEquals(320, upright.getWidth());
            assertEquals(213, upright.getHeight());
        }
    }

    @Test
    public void hairButtonTogglesGalleryAndThumbnailLaysItsHair() throws Exception {
        MasterActivity activity = launch(TestFiles.jpeg("photo.jpg", 400, 300, BLUE, 0));
        View gallery = activity.findViewById(R.id.galleryLayout);
        activity.findViewById(R.id.hairBtn).performClick();
        idle();
        assertEquals(View.VISIBLE, gallery.getVisibility());

        // Position 5 is the sixth thumbnail, which is why the hair6 drawable is the one expected.
        tapThumbnail(activity, 5);
        Bitmap hair6 = BitmapFactory.decodeResource(activity.getResources(), R.drawable.hair6);
        // sameAs compares size and every pixel, so the hair view shows the resource unscaled.
        assertTrue(hair6.sameAs(shown(activity, R.id.hairView)));

        activity.findViewById(R.id.hairBtn).performClick();
        assertEquals(View.GONE, gallery.getVisibility());
    }

    @Test
    public void oneFingerDragsHairAndTwoFingersScaleIt() throws Exception {
        MasterActivity activity = launch(TestFiles.jpeg("photo.jpg", 400, 300, BLUE, 0));
        ImageView hair = activity.findViewById(R.id.hairView);
        float[] values = new float[9];

        touch(hair, MotionEvent.ACTION_DOWN, 20, 20);
        touch(hair, MotionEvent.ACTION_MOVE, 50, 60);
        touch(hair, MotionEvent.ACTION_UP, 50, 60);
        hair.getImageMatrix().getValues(values);
        // The drag from (20,20) to (50,60) moves the hair by 30 across and 40 down.
        assertEquals(30f, values[Matrix.MTRANS_X], 0.01f);
        assertEquals(40f, values[Matrix.MTRANS_Y], 0.01f);

        touch(hair, MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger goes down at index 1 while the first stays at (100,100), so the
        // fingers start 50 apart.
        touch(hair, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100);
        touch(hair, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
        hair.getImageMatrix().getValues(values);
        // The fingers spread from 50 to 100 apart, a ratio of 2, which becomes the matrix's scale
        // on both axes.
        assertEquals(2f, values[Matrix.MSCALE_X], 0.01f);
        assertEquals(2f, values[Matrix.MSCALE_Y], 0.01f);
    }

    @Test
    public void mirrorFlipsPhotoAndBack() throws Exception {
        MasterActivity activity = launch(TestFiles.jpeg("photo.jpg", 400, 300, BLUE, 0));
        activity.findViewById(R.id.mirrorBtn).performClick();
        Bitmap flipped = shown(activity, R.id.mainImage);
        // After mirroring, the white right half is on the left and the blue half on the right.
        assertColor(Color.WHITE, flipped.getPixel(10, 10));
        assertColor(BLUE, flipped.getPixel(flipped.getWidth() - 10, 10));

        activity.findViewById(R.id.mirrorBtn).performClick();
        // A second press undoes the first, bringing blue back to the left edge.
        assertColor(BLUE, shown(activity, R.id.mainImage).getPixel(10, 10));
    }

    @Test
    public void adjustButtonTogglesSlidersAndReleasingBrightnessSetsItsFilter() throws Exception {
        MasterActivity activity = launch(TestFiles.jpeg("photo.jpg", 400, 300, BLUE, 0));
        View panel = activity.findViewById(R.id.seekBarLyt);
        activity.findViewById(R.id.settingBtn).performClick();
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());

        SeekBar brightness = activity.findViewById(R.id.brightness);
        float x = brightness.getWidth() * 0.75f;
        touch(brightness, MotionEvent.ACTION_DOWN, x, brightness.getHeight() / 2f);
        // Pressing alone sets no filter; brightness is applied only when the finger is released.
        assertNull(((ImageView) activity.findViewById(R.id.mainImage)).getColorFilter());
        touch(brightness, MotionEvent.ACTION_UP, x, brightness.getHeight() / 2f);
        assertTrue(brightness.getProgress() > 50);
        // The red offset of the filter equals the slider's progress.
        assertEquals(brightness.getProgress(), colorFilterOf(activity)[4], 0.01f);

        activity.findViewById(R.id.settingBtn).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void contrastSliderDragSetsContrastWithinItsEnds() throws Exception {
        MasterActivity activity = launch(TestFiles.jpeg("photo.jpg", 400, 300, BLUE, 0));
        activity.findViewById(R.id.settingBtn).performClick();
        idle();
        View contrast = activity.findViewById(R.id.contrast);
        float y = contrast.getHeight() / 2f;

        touch(contrast, MotionEvent.ACTION_DOWN, contrast.getWidth() * 0.25f, y);
        // Each press or drag applies contrast straight away, and index 0 is the red scale; a
        // quarter of the way along lands between 0.3 and 0.7, which allows for the thumb's inset
        // at the ends.
        float dull = colorFilterOf(activity)[0];
        assertTrue(dull > 0.3f && dull < 0.7f);
        touch(contrast, MotionEvent.ACTION_MOVE, contrast.getWidth() * 0.75f, y);
        float strong = colorFilterOf(activity)[0];
        assertTrue(strong > 1.3f && strong < 1.7f);
        touch(contrast, MotionEvent.ACTION_MOVE, contrast.getWidth() + 50, y);
        // A finger past the right end gives exactly 2, the top of the range.
        assertEquals(2f, colorFilterOf(activity)[0], 0f);
        touch(contrast, MotionEvent.ACTION_UP, -50, y);
        // Releasing at -50 leaves the value at 2, so a release does not move the slider.
        assertEquals(2f, colorFilterOf(activity)[0], 0f);
    }

    @Test
    public void selectButtonPicksNewPhotoFromGallery() throws Exception {
        MasterActivity activity = launch(TestFiles.jpeg("photo.jpg", 400, 300, BLUE, 0));
        activity.findViewById(R.id.selectImageBtn).performClick();
        Dialog sources = ShadowDialog.getLatestDialog();
        assertTrue(sources.isShowing());

        sources.findViewById(R.id.btn_gallery).performClick();
        // Choosing the gallery closes the source dialog before the pick intent starts.
        assertFalse(sources.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File portrait = TestFiles.jpeg("portrait.jpg", 300, 600, BLUE, 0);
        // receiveResult delivers the picked file to the activity's onActivityResult as if the
        // picker had returned it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(portrait)));

        Bitmap photo = shown(activity, R.id.mainImage);
        // 300x600 fitted into 320 by 310 scales by 310/600, giving 155x310.
        assertEquals(155, photo.getWidth());
        assertEquals(310, photo.getHeight());
    }

    @Test
    public void saveWritesNumberedJpegWithHairThenOpensShareScreen() throws Exception {
        // Saving writes to external storage, which must report itself mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MasterActivity activity = launch(TestFiles.jpeg("photo.jpg", 400, 300, BLUE, 0));
        activity.findViewById(R.id.hairBtn).performClick();
        idle();
        // Position 2 is the third thumbnail, hence hair3 below.
        tapThumbnail(activity, 2);
        idle();
        activity.findViewById(R.id.saveBtn).performClick();

        File dcim = new File(Environment.getExternalStorageDirectory(), "Hair Changer/DCIM");
        // Saved files are numbered from 1 upward, so the first save is number 1.
        File saved = new File(dcim, "turban_changer_1.jpg");
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        View container = activity.findViewById(R.id.mLayout);
        // The saved picture has the container's size, so it is a render of the on-screen
        // composition, not of the original photo.
        assertEquals(container.getWidth(), picture.getWidth());
        assertEquals(container.getHeight(), picture.getHeight());
        int hairColour = BitmapFactory.decodeResource(activity.getResources(), R.drawable.hair3).getPixel(80, 30);
        // The hair pixel is found at the same point in the saved picture, so the hair sits at the
        // top left unscaled.
        assertColor(hairColour, picture.getPixel(80, 30));

        assertEquals("Save to : Hair Changer", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getAbsolutePath()));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(saved.getAbsolutePath(), share.getStringExtra("mImageUri"));

        activity.findViewById(R.id.saveBtn).performClick();
        assertTrue(new File(dcim, "turban_changer_2.jpg").isFile());
        // Takes the second save's share intent off the queue, so the null check below sees only
        // what the third save started.
        shadowOf(activity).getNextStartedActivity();

        // A copy that fails is told as such, and the share screen stays closed.
        assertTrue(new File(dcim, "turban_changer_3.jpg").mkdir());
        // The save still picks the third name, where a directory now stands, so opening the file
        // for writing fails.
        activity.findViewById(R.id.saveBtn).performClick();
        assertEquals("Could not save to : Hair Changer", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backClosesOpenPanelBeforeLeaving() throws Exception {
        MasterActivity activity = launch(TestFiles.jpeg("photo.jpg", 400, 300, BLUE, 0));
        activity.findViewById(R.id.settingBtn).performClick();
        // Each back press closes one open panel: the sliders first, then the gallery, and only the
        // third press finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.seekBarLyt).getVisibility());
        activity.findViewById(R.id.hairBtn).performClick();
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.galleryLayout).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scaledRectanglesCropOrFitWideAndTallSources() {
        // CROP of 400x200 into a square keeps a centred 200x200 window, from x = 100 to 300.
        assertEquals(new Rect(100, 0, 300, 200), BitmapScaler.computeSourceRect(400, 200, 100, 100, BitmapScaler.ScaleType.CROP));
        assertEquals(new Rect(0, 100, 200, 300), BitmapScaler.computeSourceRect(200, 400, 100, 100, BitmapScaler.ScaleType.CROP));
        // FIT keeps the whole source; only the target rectangle shrinks, as in the next line, to
        // 100x50.
        assertEquals(new Rect(0, 0, 400, 200), BitmapScaler.computeSourceRect(400, 200, 100, 100, BitmapScaler.ScaleType.FIT));
        assertEquals(new Rect(0, 0, 100, 50), BitmapScaler.computeTargetRect(400, 200, 100, 100, BitmapScaler.ScaleType.FIT));
        assertEquals(new Rect(0, 0, 50, 100), BitmapScaler.computeTargetRect(200, 400, 100, 100, BitmapScaler.ScaleType.FIT));
        // CROP's target is always the full box.
        assertEquals(new Rect(0, 0, 100, 100), BitmapScaler.computeTargetRect(400, 200, 100, 100, BitmapScaler.ScaleType.CROP));
    }

    @Test
    public void exifOrientationsTurnOrFlipTheCorner() throws Exception {
        // getDeclaredMethod finds the private method, and invoke with a null receiver works
        // because the method is static.
        Method rotate = MasterActivity.class.getDeclaredMethod("rotateBitmap", Bitmap.class, int.class);
        rotate.setAccessible(true);
        // Where the top-left pixel of a 3x2 bitmap ends up, and the result's size, per orientation 1 to 8.
        int[][] expected = {{0, 0, 3, 2}, {2, 0, 3, 2}, {2, 1, 3, 2}, {0, 1, 3, 2},
                {0, 0, 2, 3}, {1, 0, 2, 3}, {1, 2, 2, 3}, {0, 2, 2, 3}};
        // Orientations 5 to 8 swap width and height; for example 6, a quarter turn clockwise,
        // moves the top-left pixel to (1,0) of a 2x3 result.
        for (int orientation = 1; orientation <= 8; orientation++) {
            Bitmap source = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
            source.eraseColor(Color.WHITE);
            source.setPixel(0, 0, Color.RED);
            Bitmap result = (Bitmap) rotate.invoke(null, source, orientation);
            int[] where = expected[orientation - 1];
            assertEquals("orientation " + orientation, where[2], result.getWidth());
            assertEquals("orientation " + orientation, where[3], result.getHeight());
            assertEquals("orientation " + orientation, Color.RED, result.getPixel(where[0], where[1]));
        }
        Bitmap unknown = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // An orientation outside 1 to 8 returns the same Bitmap instance, not a copy.
        assertSame(unknown, rotate.invoke(null, unknown, 0));
    }

    @Test
    public void galleryHasOneColumnPerWhole80dpOfWidth() throws Exception {
        // 440 dp divided by 80 is 5.5, and only whole 80 dp columns count, giving 5; the qualifier
        // must be set before launch so the activity sees that width.
        RuntimeEnvironment.setQualifiers("w440dp");
        MasterActivity activity = launch(TestFiles.jpeg("photo.jpg", 400, 300, BLUE, 0));
        RecyclerView gallery = activity.findViewById(R.id.common_gallery);
        assertEquals(5, ((GridLayoutManager) gallery.getLayoutManager()).getSpanCount());
    }
}
