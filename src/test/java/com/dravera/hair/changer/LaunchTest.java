/*
 * Starts the app the way the system launcher would: it resolves the package's launch intent to an
 * activity class and runs that activity through its setup. It then paints the activity's window, a
 * dim layer and the latest dialog centred on top into one bitmap, and writes it as a PNG. Finally
 * it checks that the launcher is the welcome screen, that its dialog is showing and that the four
 * buttons are shown. Native graphics mode makes the draw calls produce real pixels.
 */
package com.dravera.hair.changer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the launcher activity that the manifest declares, saves a
 * PNG of what the screen shows to target/launch.png, and checks what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launcherShowsWelcomeScreenUnderPolicyDialog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name comes from the resolved component, so the test follows whichever activity
        // the manifest marks as launcher; asSubclass throws if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        Dialog policy = ShadowDialog.getLatestDialog();

        View screen = activity.getWindow().getDecorView();
        View dialog = policy.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        screen.draw(canvas);
        // The translucent black fill is painted after the activity and before the dialog, so only
        // the screen behind the dialog is darkened; swapping the two steps would darken the dialog
        // as well.
        canvas.drawColor(0x99000000);
        // Shifts the canvas by half the spare room on each axis: a 480-wide screen and a 320-wide
        // dialog give a shift of 80.
        canvas.translate((screen.getWidth() - dialog.getWidth()) / 2f, (screen.getHeight() - dialog.getHeight()) / 2f);
        dialog.draw(canvas);
        // FileOutputStream throws if the target folder does not exist, so the test needs it in the
        // working directory.
        try (FileOutputStream out = new FileOutputStream(new File("target", "launch.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals(WelcomeActivity.class, launcher);
        assertTrue(policy.isShowing());
        for (int id : new int[]{R.id.cameraBtn, R.id.galleryBtn, R.id.shareapp, R.id.moreappsBtn}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }
}
