/*
 * Start screen that gets a photo from the camera or the gallery and hands it on for editing. A
 * click records which source was chosen, then checks storage permissions. If they are granted,
 * launchImageSource opens the camera or the picker; if not, it asks for them, and
 * onRequestPermissionsResult resumes the same path once they are given. Both sources end with the
 * image in tempImageFile, whose path onActivityResult passes to MasterActivity, and onDestroy
 * deletes that file. The first launch also shows a policy dialog that blocks use until it is
 * accepted, and the ad SDK is set up and kept in step with the lifecycle.
 */
package com.dravera.hair.changer;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WelcomeActivity extends Activity implements View.OnClickListener
{
    /**
     * Read at index 0 and write at index 1; the checks and the rationale test rely on that order.
     */
    private final String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private StartAppAd startAppAd;
    /**
     * These three codes tell the permission result and the two activity results apart.
     */
    private final int PERMISSION_REQUEST_CODE = 113;
    private final int GALLERY_REQUEST_CODE = 1;
    private final int CAMERA_REQUEST_CODE = 2;
    /**
     * The one file through which both image sources pass. It is written by the camera or by the
     * gallery copy, read by MasterActivity through its path, and deleted in onDestroy.
     */
    private File tempImageFile;
    /**
     * Kept in a field so that the dialog's own listeners can cancel it.
     */
    private Dialog gdprDialog;
    /**
     * Remembers the chosen source across the asynchronous permission request, so launchImageSource
     * can act on it when the grant arrives.
     */
    private boolean useCamera = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The ad SDK is set up before the layout and before the StartAppAd instance, which is
        // created below and then driven from onResume and onPause.
        StartAppSDK.init(this, getResources().getString(R.string.STARTAPP_APP_ID), false);
        StartAppAd.disableSplash();
        // Records a consent entry under a fixed string with the current time and false.
        StartAppSDK.setUserConsent (this, "pas", System.currentTimeMillis(), false);


        setContentView(R.layout.activity_welcome);
        startAppAd = new StartAppAd(this);

        // The flag is written only by the dialog's agree button, so the dialog appears on every
        // launch until the user agrees.
        final SharedPreferences sharedPrefs = getSharedPreferences("myPref", MODE_PRIVATE);
        boolean policyAccepted = sharedPrefs.getBoolean("policyAccepted", false);
        if (!policyAccepted)
        {
            showPolicyDialog();
        }

        createTempFile();

        findViewById(R.id.cameraBtn).setOnClickListener(this);
        findViewById(R.id.galleryBtn).setOnClickListener(this);
        findViewById(R.id.shareapp).setOnClickListener(this);
        findViewById(R.id.moreappsBtn).setOnClickListener(this);
    }

    /**
     * Chooses external storage when it is mounted and the app's internal files directory
     * otherwise, and makes sure the file exists. The app folder is created before the mount state
     * is checked. A failed createNewFile is only logged, and tempImageFile is set either way.
     */
    private void createTempFile()
    {
        String storageDir = Environment.getExternalStorageDirectory().toString();
        new File(storageDir+"/"+getString(R.string.app_name)+"/temp").mkdirs();

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            tempImageFile = new File(storageDir + "/" + getString(R.string.app_name) + "/temp/", "img_temp.jpg");
        }
        else
        {
            tempImageFile = new File(getFilesDir(),"img_temp.jpg");
        }

        if(!tempImageFile.exists())
        {
            try
            {
                tempImageFile.createNewFile();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        startAppAd.onResume();
    }

    @Override
    protected void onPause()
    {
        startAppAd.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Removes the working image when this screen is destroyed, so it does not stay behind on
        // storage.
        if(tempImageFile.exists())
            tempImageFile.delete();

        super.onDestroy();
    }
    private boolean hasCamera(Context context)
    {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.cameraBtn:
                // The source is recorded before the hardware check, and nothing is launched when
                // there is no camera.
                useCamera = true;
                if(hasCamera(this))
                {
                    checkPermissions();
                }
                else
                {
                    Toast.makeText(this, "No Camera Hardware available in your device!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.galleryBtn:
                useCamera = false;
                checkPermissions();
                break;
            case R.id.moreappsBtn:
                startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/developer?id=Dravera+Infotech")));
                break;
            case R.id.shareapp:
                shareApp();
                break;
        }
    }
    private void shareApp()
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Builds the invitation text from the app name and a store link for this package.
        final String text = "Hey there i am using this beautiful andoroid app "+getString(R.string.app_name) +"\nIts really nice to have this app in my phone.\n\nYou can also download it from here \n\n"+"https://play.google.com/store/apps/details?id="+getPackageName();
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(sendIntent, "Share Via"));
    }
    private void pickImageFromGallery()
    {
        Intent pickImg = new Intent(Intent.ACTION_PICK);
        pickImg.setType("image/*");
        startActivityForResult(pickImg, GALLERY_REQUEST_CODE);
    }
    /**
     * Hands the camera app an output Uri pointing at tempImageFile, so the photo is written there
     * and not returned in the result intent.
     */
    private void captureImage()
    {
        Intent captureImg = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try
        {
            Uri photoURI;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            {
                photoURI = Uri.fromFile(tempImageFile);
            }
            else
            {
                photoURI = FileProvider.getUriForFile(this,"com.dravera.hair.changer.provider",tempImageFile);
            }

            // From Android N on, the Uri picked above is replaced with one from FileProvider under
            // the package name plus ".provider". Below N, the file or provider Uri picked above is
            // used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            {
                captureImg.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }
            else
            {
                photoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", tempImageFile);
                captureImg.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            }

            // Lets the camera app read the content Uri it is given.
            captureImg.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // If no app can handle the capture intent, nothing happens and the user gets no
            // message.
            if (captureImg.resolveActivity(getApplicationContext().getPackageManager()) != null)
            {
                startActivityForResult(captureImg, CAMERA_REQUEST_CODE);
            }
        }
        catch (ActivityNotFoundException anfe)
        {
            anfe.printStackTrace();
        }
    }

    /**
     * Before Android M, storage permissions are granted at install, so the image source opens at
     * once. From M on, both permissions must be granted at runtime.
     */
    private void checkPermissions()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            int storageReadPermission = ActivityCompat.checkSelfPermission(this, permissions[0]);
            int storageWritePermission = ActivityCompat.checkSelfPermission(this, permissions[1]);

            if (storageReadPermission == PackageManager.PERMISSION_GRANTED && storageWritePermission == PackageManager.PERMISSION_GRANTED)
            {
                launchImageSource();
            }
            else
            {
                requestStoragePermissions();
            }
        }
        else
        {
            launchImageSource();
        }
    }

    /**
     * Recreates the temp file each time, since onDestroy may have deleted it or the storage state
     * may have changed since onCreate.
     */
    private void launchImageSource()
    {
        if (useCamera)
        {
            createTempFile();
            captureImage();
        }
        else
        {
            createTempFile();
            pickImageFromGallery();
        }
    }
    private void requestStoragePermissions()
    {
        // A rationale is shown if either permission needs one. Otherwise the system dialog is
        // requested directly.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])
                || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1]))
        {
            showRationaleDialog();
        }
        else
        {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == PERMISSION_REQUEST_CODE)
        {
            // PERMISSION_GRANTED is 0, so a result where every permission was granted is all
            // zeros.
            if (ArrayUtils.isAllZero(grantResults))
            {
                launchImageSource();
            }
            else
            {
                showPermissionDeniedDialog();
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * OK asks the system again with the same request code, so the answer still reaches
     * onRequestPermissionsResult. Cancel only closes the dialog, and no image source opens.
     */
    private void showRationaleDialog()
    {
        AlertDialog.Builder permissionDialog = new AlertDialog.Builder(this);
        permissionDialog.setMessage(R.string.permission_storage_rationale);
        permissionDialog.setCancelable(true);
        permissionDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                ActivityCompat.requestPermissions(WelcomeActivity.this, permissions, PERMISSION_REQUEST_CODE);
                dialogInterface.cancel();
            }
        });

        permissionDialog.setNegativeButton("cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.cancel();
            }
        });

        permissionDialog.create().show();
    }
    /**
     * Only informs the user. The same button has to be pressed again to retry.
     */
    private void showPermissionDeniedDialog()
    {
        AlertDialog.Builder permissionDeniedDialog = new AlertDialog.Builder(this);
        permissionDeniedDialog.setMessage(R.string.permissions_not_granted);
        permissionDeniedDialog.setCancelable(true);

        permissionDeniedDialog.setNegativeButton("close", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                dialogInterface.cancel();
            }
        });

        permissionDeniedDialog.create().show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks and captures are ignored without a message.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case GALLERY_REQUEST_CODE:
                    try
                    {
                        // Copies the picked content into tempImageFile, replacing what was there,
                        // so both sources end in the same file. A null data intent or stream error
                        // falls into the catch below.
                        try (InputStream inputStream = getContentResolver().openInputStream(data.getData());
                             FileOutputStream fileOutputStream = new FileOutputStream(tempImageFile))
                        {
                            // A null stream leaves the file as it was, yet the next screen still
                            // opens.
                            if (inputStream != null)
                            {
                                copyStream(inputStream, fileOutputStream);
                            }
                        }
                        openMasterActivity();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Toast.makeText(this, "Could not open the picked image", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CAMERA_REQUEST_CODE:
                    // The camera already wrote to tempImageFile through EXTRA_OUTPUT, so there is
                    // nothing to copy.
                    openMasterActivity();
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Copies in 1 KB chunks until read returns -1, writing only the bytes read each time. It does
     * not close either stream; the caller's try-with-resources does that.
     */
    private static void copyStream(InputStream input, OutputStream output)
            throws IOException
    {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1)
        {
            output.write(buffer, 0, bytesRead);
        }
    }
    private void openMasterActivity()
    {
        Intent masterIntent = new Intent(this, MasterActivity.class);
        // The extra holds a plain file path, not a Uri string, despite its key.
        masterIntent.putExtra("imageUri",tempImageFile.getPath());
        startActivity(masterIntent);
        // The ad is shown after the next activity has been started.
        StartAppAd.showAd(this);
    }

    /**
     * Shows a blocking dialog that cannot be cancelled by an outside touch. Its text opens the
     * policy page in a browser, agreeing stores the accepted flag and closes it, and pressing back
     * closes both the dialog and this activity.
     */
    private void showPolicyDialog()
    {
        gdprDialog = new Dialog(this, R.style.gdpr_dialog);
        gdprDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gdprDialog.setContentView(R.layout.dialog_gdpr_policy);
        gdprDialog.setCancelable(false);

        TextView policyTextView = gdprDialog.findViewById(R.id.GDPR_PolicyTextView);
        policyTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://privacy-policy.example/"));
                startActivity(browserIntent);
            }
        });

        TextView agreeAndContinue = gdprDialog.findViewById(R.id.agreeAndContinue);
        agreeAndContinue.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SharedPreferences sharedPrefs = getSharedPreferences("myPref", MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPrefs.edit();
                edit.putBoolean("policyAccepted", true);
                edit.apply();
                gdprDialog.cancel();
            }
        });

        gdprDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                    gdprDialog.cancel();
                    finish();
                }
                // Returning true consumes every key event, so only back, handled above, has any
                // effect while the dialog is shown.
                return true;
            }
        });

        gdprDialog.show();
    }
}
