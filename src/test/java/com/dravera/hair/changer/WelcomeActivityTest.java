/*
 * Exercises the welcome screen. It covers the privacy-policy dialog and its stored acceptance, the
 * storage-permission flow with its denied and rationale dialogs, and the gallery pick and camera
 * capture that fill a temp file before the editor opens. The share-app and more-apps buttons are
 * checked too. Permissions, the camera feature, a capture activity and the storage state are set
 * on Robolectric's shadows before the button that needs them is pressed. ArrayUtils.isAllZero is
 * checked directly.
 */
package com.dravera.hair.changer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Both permissions are requested together and in this order; assertArrayEquals depends on that
     * order.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestFiles.clearFileProviderCache();
    }

    private WelcomeActivity launch() {
        // setup runs create, start and resume, so a dialog shown during them is already showing
        // when this returns.
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private static AlertDialog latestAlert() {
        // The cast fails if the latest dialog is not a support-library AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static String messageOf(AlertDialog dialog) {
        // android.R.id.message is the text view that holds an alert's message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void policyDialogOpensPolicyPageAndAgreeingKeepsItAway() {
        WelcomeActivity activity = launch();
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        // A dialog that is not cancelable cannot be closed by back or an outside touch on its own,
        // so agreeing is the way forward.
        assertFalse(shadowOf(policy).isCancelable());

        policy.findViewById(R.id.GDPR_PolicyTextView).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Only the scheme is checked, so the page's host is left open.
        assertEquals("http", page.getData().getScheme());

        policy.findViewById(R.id.agreeAndContinue).performClick();
        assertFalse(policy.isShowing());
        // Agreement is stored as the boolean "policyAccepted" in the private "myPref" preferences.
        assertTrue(app.getSharedPreferences("myPref", Context.MODE_PRIVATE).getBoolean("policyAccepted", false));

        launch();
        // The second launch in this test reads the stored agreement, so no new dialog appears and
        // the count stays at the first one.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backOnPolicyDialogClosesTheApp() {
        WelcomeActivity activity = launch();
        Dialog policy = ShadowDialog.getLatestDialog();
        // A back key-down sent to the dialog both closes it and finishes the activity.
        policy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(policy.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryPickIsCopiedIntoTempFileAndOpensEditor() throws Exception {
        // Granting before launch lets the gallery pick start with no permission request.
        shadowOf(app).grantPermissions(STORAGE);
        WelcomeActivity activity = launch();
        activity.findViewById(R.id.galleryBtn).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        File photo = TestFiles.jpeg("picked.jpg", 40, 30, 0xFF2E7D32, 0);
        // Uri.fromFile gives a file: URI, which the activity reads through its content resolver.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        File temp = new File(activity.getFilesDir(), "img_temp.jpg");
        // The temp file is a byte-for-byte copy, not a re-encoded image.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(temp.toPath()));
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, MasterActivity.class), editor.getComponent());
        // The editor receives the temp file's plain path, not a URI.
        assertEquals(temp.getPath(), editor.getStringExtra("imageUri"));
    }

    @Test
    public void cameraWithoutHardwareShowsToast() {
        // By default Robolectric's package manager reports no camera feature, so the button only
        // shows the toast.
        launch().findViewById(R.id.cameraBtn).performClick();
        assertEquals("No Camera Hardware available in your device!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraCapturesIntoTempFileThenOpensEditor() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter captures = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        captures.addCategory(Intent.CATEGORY_DEFAULT);
        // The category is needed because startActivity adds CATEGORY_DEFAULT to implicit intents,
        // and a filter without it would not match.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, captures);
        shadowOf(app).grantPermissions(STORAGE);

        // Unmounted storage puts the temp file in the app's internal files folder; mounted storage
        // puts it in a folder on external storage.
        for (String state : new String[]{Environment.MEDIA_UNMOUNTED, Environment.MEDIA_MOUNTED}) {
            ShadowEnvironment.setExternalStorageState(state);
            WelcomeActivity activity = launch();
            File temp = state.equals(Environment.MEDIA_MOUNTED)
                    ? new File(Environment.getExternalStorageDirectory(), "Hair Changer/temp/img_temp.jpg")
                    : new File(activity.getFilesDir(), "img_temp.jpg");

            activity.findViewById(R.id.cameraBtn).performClick();
            ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
            // The output URI comes from the FileProvider authority, and matching it relies on the
            // cache cleared in setUp.
            assertEquals(FileProvider.getUriForFile(activity, "com.dravera.hair.changer.provider", temp),
                    capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

            // A capture result carries no data because the camera writes to the output URI, so the
            // editor opens with the temp file's path.
            shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
            Intent editor = shadowOf(activity).getNextStartedActivity();
            assertEquals(MasterActivity.class.getName(), editor.getComponent().getClassName());
            assertEquals(temp.getPath(), editor.getStringExtra("imageUri"));
        }
    }

    @Test
    public void refusedPermissionShowsDeniedDialogAndRationaleAsksAgain() {
        WelcomeActivity activity = launch();
        activity.findViewById(R.id.galleryBtn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(STORAGE, request.requestedPermissions);

        activity.onRequestPermissionsResult(request.requestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Both permissions denied leads to the not-granted alert.
        assertEquals(app.getString(R.string.permissions_not_granted), messageOf(latestAlert()));

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        WelcomeActivity again = launch();
        again.findViewById(R.id.galleryBtn).performClick();
        // With the rationale flag set, the press shows the rationale dialog instead of requesting
        // straight away.
        assertNull(shadowOf(again).getLastRequestedPermission());
        AlertDialog rationale = latestAlert();
        assertEquals(app.getString(R.string.permission_storage_rationale), messageOf(rationale));

        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the positive button posted to the main thread before the new request is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(STORAGE, shadowOf(again).getLastRequestedPermission().requestedPermissions);
        assertFalse(rationale.isShowing());
    }

    @Test
    public void permissionResultBranchesOnRequestCode() {
        WelcomeActivity activity = launch();
        activity.findViewById(R.id.galleryBtn).performClick();
        int storageRequest = shadowOf(activity).getLastRequestedPermission().requestCode;
        int shown = ShadowDialog.getShownDialogs().size();
        shadowOf(activity).clearNextStartedActivities();

        // A request code the activity did not use is ignored: nothing starts and no dialog is
        // added.
        activity.onRequestPermissionsResult(storageRequest + 1, STORAGE, new int[]{1, 1});
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // An empty result array, as when a request is cut short, counts as refused and adds a
        // dialog.
        activity.onRequestPermissionsResult(storageRequest, STORAGE, new int[0]);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        // PERMISSION_GRANTED is 0, so two grants form an all-zero array and the pick goes ahead.
        activity.onRequestPermissionsResult(storageRequest, STORAGE,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void isAllZeroNeedsANonEmptyArrayOfZeros() {
        assertTrue(ArrayUtils.isAllZero(new int[]{0, 0}));
        assertFalse(ArrayUtils.isAllZero(new int[]{0, -1}));
        // An empty array is not all zero, which is why an empty permission result counts as
        // refused.
        assertFalse(ArrayUtils.isAllZero(new int[0]));
    }

    @Test
    public void shareAppSendsTextWithStoreLink() {
        WelcomeActivity activity = launch();
        activity.findViewById(R.id.shareapp).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains(activity.getString(R.string.app_name)));
        // The shared text holds the app's name and a store link for its own package.
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=com.dravera.hair.changer"));
    }

    @Test
    public void moreAppsOpensDeveloperPage() {
        WelcomeActivity activity = launch();
        activity.findViewById(R.id.moreappsBtn).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // Only the path is checked, so the developer id in the query is left open.
        assertEquals("/store/apps/developer", page.getData().getPath());
    }
}
