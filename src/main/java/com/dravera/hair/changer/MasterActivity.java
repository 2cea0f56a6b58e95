/*
 * Photo editor screen that loads a picked, captured or passed-in photo, scales it to fit the
 * screen, and lets the user place a hair overlay over it. The overlay is dragged, pinched and
 * rotated by HairTouchListener through the shared savedMatrix/currentMatrix pair. Brightness and
 * contrast seek bars set color filters on the photo, and the mirror button swaps in flipped copies
 * of currentBitmap. Saving captures the photo container with its overlay into tempFile, copies it
 * to a numbered JPEG, has the media store scan it and opens ShareActivity. tempFile is the one
 * scratch file for camera output, gallery copies and save staging, and onDestroy deletes it.
 */
package com.dravera.hair.changer;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MasterActivity extends Activity implements View.OnClickListener {

    /**
     * Full-size overlays, indexed by the grid position of a tapped thumbnail, so this array and
     * thumbDrawables must keep the same order and the same length of 52 entries.
     */
    private static final int[] hairDrawables = {R.drawable.hair1, R.drawable.hair2, R.drawable.hair3, R.drawable.hair4,
            R.drawable.hair5, R.drawable.hair6, R.drawable.hair7, R.drawable.hair8, R.drawable.hair9, R.drawable.hair10,
            R.drawable.hair11, R.drawable.hair12, R.drawable.hair13, R.drawable.hair14, R.drawable.hair15, R.drawable.hair16,
            R.drawable.hair17, R.drawable.hair18, R.drawable.hair19, R.drawable.hair20, R.drawable.hair21, R.drawable.hair22,
            R.drawable.hair23, R.drawable.hair24, R.drawable.hair25, R.drawable.hair26, R.drawable.hair27, R.drawable.hair28,
            R.drawable.hair29, R.drawable.hair30, R.drawable.hair31, R.drawable.hair32, R.drawable.hair33, R.drawable.hair34,
            R.drawable.hair35, R.drawable.hair36, R.drawable.hair37, R.drawable.hair38, R.drawable.hair39, R.drawable.hair40,
            R.drawable.hair41, R.drawable.hair42, R.drawable.hair43, R.drawable.hair44, R.drawable.hair45, R.drawable.hair46,
            R.drawable.hair47, R.drawable.hair48, R.drawable.hair49, R.drawable.hair50, R.drawable.hair51, R.drawable.hair52
    };
    /**
     * Thumbnails handed to StickerAdapter; entry i is the small version of hairDrawables[i].
     */
    private static final int[] thumbDrawables = {R.mipmap.thumb_hair1, R.mipmap.thumb_hair2, R.mipmap.thumb_hair3, R.mipmap.thumb_hair4,
            R.mipmap.thumb_hair5, R.mipmap.thumb_hair6, R.mipmap.thumb_hair7, R.mipmap.thumb_hair8,
            R.mipmap.thumb_hair9, R.mipmap.thumb_hair10, R.mipmap.thumb_hair11, R.mipmap.thumb_hair12,
            R.mipmap.thumb_hair13, R.mipmap.thumb_hair14, R.mipmap.thumb_hair15, R.mipmap.thumb_hair16,
            R.mipmap.thumb_hair17, R.mipmap.thumb_hair18, R.mipmap.thumb_hair19, R.mipmap.thumb_hair20,
            R.mipmap.thumb_hair21, R.mipmap.thumb_hair22, R.mipmap.thumb_hair23, R.mipmap.thumb_hair24,
            R.mipmap.thumb_hair25, R.mipmap.thumb_hair26, R.mipmap.thumb_hair27, R.mipmap.thumb_hair28,
            R.mipmap.thumb_hair29, R.mipmap.thumb_hair30, R.mipmap.thumb_hair31, R.mipmap.thumb_hair32,
            R.mipmap.thumb_hair33, R.mipmap.thumb_hair34, R.mipmap.thumb_hair35, R.mipmap.thumb_hair36,
            R.mipmap.thumb_hair37, R.mipmap.thumb_hair38, R.mipmap.thumb_hair39, R.mipmap.thumb_hair40,
            R.mipmap.thumb_hair41, R.mipmap.thumb_hair42, R.mipmap.thumb_hair43, R.mipmap.thumb_hair44,
            R.mipmap.thumb_hair45, R.mipmap.thumb_hair46, R.mipmap.thumb_hair47, R.mipmap.thumb_hair48,
            R.mipmap.thumb_hair49, R.mipmap.thumb_hair50, R.mipmap.thumb_hair51, R.mipmap.thumb_hair52
    };


    /**
     * Snapshot of the overlay transform taken when a gesture starts; every move rebuilds
     * currentMatrix from it, so small per-event errors do not add up.
     */
    private Matrix savedMatrix = new Matrix();
    /**
     * Transform actually applied to hairView; it persists between gestures, so each new gesture
     * continues from where the last one ended.
     */
    private Matrix currentMatrix = new Matrix();

    private RelativeLayout imageContainer;
    private ImageView mainImage, hairView;
    /**
     * Rotated and fitted photo from loadImage; mirroring makes new bitmaps from it and never
     * changes it.
     */
    private Bitmap currentBitmap;
    private File tempFile;
    private int screenWidth, screenHeight;
    private Animation slideUpAnim, slideDownAnim;
    private LinearLayout galleryLayout, seekBarLayout;
    /**
     * True while the unmirrored photo is shown; loadImage resets it because a new photo starts
     * unmirrored.
     */
    private boolean isOriginal = true;
    /**
     * Read by saveImage to choose between opening ShareActivity and showing a reminder toast.
     */
    private boolean saveRequested;

    //dialog
    private Dialog dialog;

    //seekBar
    private float brightness = 10.00F;
    /**
     * Last value from the contrast bar, passed straight to contrastFilter as the channel
     * multiplier.
     */
    private float contrastValue;
    /**
     * Reused by brightnessFilter, which overwrites all twenty entries each time.
     */
    private ColorMatrix colorMatrix = new ColorMatrix();

    private StartAppAd startAppAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);

        startAppAd = new StartAppAd(this);

        // Creates the scratch file that the camera, the gallery copy and saveImage all write to.
        prepareTempFile();
        // Must run before loadImage below, which fits the photo to screenWidth and screenHeight.
        loadScreenSize();

        imageContainer = findViewById(R.id.mLayout);
        galleryLayout = findViewById(R.id.galleryLayout);
        seekBarLayout = findViewById(R.id.seekBarLyt);

        RecyclerView recyclerView = findViewById(R.id.common_gallery);
        StickerAdapter stickerAdapter = new StickerAdapter(this, thumbDrawables);
        recyclerView.setAdapter(stickerAdapter);
        // Column count comes from the screen width in dp; see calculateColumnCount.
        recyclerView.setLayoutManager(new GridLayoutManager(this, calculateColumnCount(this)));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Decodes a fresh full-size overlay on each tap and replaces the previous one; the
                // current matrix is kept, so the new hair appears where the old one was.
                hairView.setImageBitmap(BitmapFactory.decodeResource(getResources(), hairDrawables[position]));
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));

        mainImage = findViewById(R.id.mainImage);
        hairView = findViewById(R.id.hairView);
        hairView.setOnTouchListener(new HairTouchListener());
        findViewById(R.id.selectImageBtn).setOnClickListener(this);
        findViewById(R.id.saveBtn).setOnClickListener(this);
        findViewById(R.id.settingBtn).setOnClickListener(this);
        findViewById(R.id.mirrorBtn).setOnClickListener(this);
        findViewById(R.id.hairBtn).setOnClickListener(this);

        // Optional file path from the launching screen; it must be a plain file path, because
        // loadImage decodes it with decodeFile and reads its EXIF data.
        String path = getIntent().getStringExtra("imageUri");
        if (path != null) {
            loadImage(path);
        }

        // This local seek bar shadows the brightness field; its listener writes to the field.
        SeekBar brightness = findViewById(R.id.brightness);
        StartPointSeekBar contrast = findViewById(R.id.contrast);

        brightness.setOnSeekBarChangeListener(brightnessListener);
        contrast.setOnSeekBarChangeListener(new StartPointSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onValueChanged(StartPointSeekBar seekBar, double v) {
                // setColorFilter replaces any brightness filter already set, so only the most
                // recently changed adjustment is visible.
                contrastValue = (float) v;
                mainImage.setColorFilter(contrastFilter(contrastValue));
            }
        });
    }

    /**
     * Converts the screen width to dp and allows 80 dp per column, truncated; for example, 1080 px
     * at density 3 is 360 dp, giving 4 columns.
     */
    private static int calculateColumnCount(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        return (int) (screenWidthDp / 80);
    }

    /**
     * Two-pass decode: it reads the bounds first, then decodes at a power-of-two sample size,
     * applies the EXIF orientation, fits the result to the area above the 160 dp button bar, and
     * sizes the container to the result.
     */
    private void loadImage(String path) {

        BitmapFactory.Options options, decodeOptions;
        options = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = options.outWidth;
        int height = options.outHeight;
        int scale = 1;
        //estimate the sample size that will be needed
        while (width > 900 || height > 900) {
            // Halves until both sides are at most 900; for 4000x3000 this goes 2000x1500,
            // 1000x750, 500x375, so scale ends at 8.
            width /= 2;
            height /= 2;
            scale *= 2;
        }
        //decode image with inSampleSize
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = scale;
        Bitmap sampledBitmap = BitmapFactory.decodeFile(path, decodeOptions);

        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int rotation = 0;
        if (exif != null) {
            // A missing tag yields ORIENTATION_UNDEFINED, which rotateBitmap treats as "leave as
            // is".
            rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        }

        // 160 dp is reserved for the controls; at density 3 that is 480 px, so a 1920 px tall
        // screen leaves 1440 px for the photo.
        float btnNav = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
        int scaledHeight = (int) (screenHeight - btnNav);
        // The bitmap is turned by its EXIF orientation first and fitted after, so the turned
        // picture is the one that fits the free area.
        currentBitmap = BitmapScaler.createScaledBitmap(rotateBitmap(sampledBitmap, rotation), screenWidth, scaledHeight,
                BitmapScaler.ScaleType.FIT);
        mainImage.setImageBitmap(currentBitmap);
        isOriginal = true;

        // The container takes exactly the bitmap's size and is centered, so the drawing cache
        // captured in saveImage covers only the photo area.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(currentBitmap.getWidth(), currentBitmap.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        imageContainer.setLayoutParams(params);
    }

    /**
     * Maps each EXIF orientation to a matrix. NORMAL and unknown codes return src unchanged; any
     * other code returns a new bitmap and recycles src, so the caller must use only the returned
     * bitmap. If allocation fails, the result is null.
     */
    private static Bitmap rotateBitmap(Bitmap src, int orientation) {
        Bitmap rotatedBitmap = null;
        Matrix srcMatrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return src;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: //Flipping image
                srcMatrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:  //Rotating image by 180
                srcMatrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: //Create vertical mirror image
                // A 180-degree turn followed by a horizontal mirror nets a vertical mirror: scale
                // (-1,-1) then (-1,1) gives (1,-1).
                srcMatrix.setRotate(180);
                srcMatrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:   //Rotate by 90 and mirror
                // Transpose is a 90-degree turn plus a horizontal mirror; transverse below uses
                // -90 degrees with the same mirror.
                srcMatrix.setRotate(90);
                srcMatrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:     //Rotating image by 90
                srcMatrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:    //Rotate by -90 and mirror
                srcMatrix.setRotate(-90);
                srcMatrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270: //rotate image by 270
                srcMatrix.setRotate(-90);
                break;
            default:
                return src;
        }

        try {
            // Passing true enables bilinear filtering; createBitmap shifts the transformed result
            // back to start at 0,0, so negative scales and rotations still land inside the new
            // bitmap.
            rotatedBitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), srcMatrix, true);
            src.recycle();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return rotatedBitmap;
    }

    private void loadScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Reads the full display metrics in pixels; loadImage fits the photo to these values.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        try {
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prefers a temp folder named after the app under the external storage root, or the private
     * files dir when external storage is not mounted. An empty file is created if none exists yet.
     */
    private void prepareTempFile() {
        String path = Environment.getExternalStorageDirectory().toString();
        new File(path + "/" + getString(R.string.app_name) + "/temp").mkdirs();

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            tempFile = new File(path + "/" + getString(R.string.app_name) + "/temp/", "img_temp.jpg");
        } else {
            tempFile = new File(getFilesDir(), "img_temp.jpg");
        }
        if (!tempFile.exists()) {
            try {
                tempFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the same offset to red, green and blue and leaves alpha alone; offsets are in 0–255
     * channel units, so progress 40 turns a channel of 100 into 140, capped at 255.
     */
    private ColorFilter brightnessFilter(ColorMatrix colorMatrix, float brightness) {
        colorMatrix.set(new float[]{1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(colorMatrix);
    }

    /**
     * Multiplies each color channel by scale and adds 0.5 level; with scale 1.5, a channel of 100
     * becomes 150.5. Alpha passes through unchanged.
     */
    private ColorFilter contrastFilter(float scale) {

        ColorMatrix colorMatrix = new ColorMatrix();
        float translate = .5f;

        colorMatrix.set(new float[]{
                scale, 0, 0, 0, translate,
                0, scale, 0, 0, translate,
                0, 0, scale, 0, translate,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(colorMatrix);
    }

    /**
     * Progress is stored on every change, but the filter is built and applied only when the finger
     * lifts.
     */
    private SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is used directly as the channel offset in brightnessFilter.
            brightness = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { // while user is touching brightness seekBar
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {  // when u stop touching
            mainImage.setColorFilter(brightnessFilter(colorMatrix, brightness));
        }
    };

    /**
     * Handles the main buttons and also the two dialog buttons, because showImageSourceDialog
     * registers this activity as their listener. Each main button closes whichever panel is not
     * its own before acting.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectImageBtn:
                if (seekBarLayout.getVisibility() != View.GONE)
                    hideSeekBar();
                if (galleryLayout.getVisibility() != View.GONE)
                    hideHairGallery();
                showImageSourceDialog();
                break;
            case R.id.hairBtn:
                if (seekBarLayout.getVisibility() != View.GONE)
                    hideSeekBar();
                if (galleryLayout.getVisibility() == View.GONE)
                    showHairGallery();
                else
                    hideHairGallery();
                break;
            case R.id.mirrorBtn:
                if (seekBarLayout.getVisibility() != View.GONE)
                    hideSeekBar();
                if (galleryLayout.getVisibility() != View.GONE)
                    hideHairGallery();
                // Toggle: the first press shows one mirrored copy; the next press mirrors twice,
                // which gives back an unmirrored copy, and restores the flag. currentBitmap itself
                // is never replaced.
                if (isOriginal) {
                    isOriginal = false;
                    if (currentBitmap != null) {
                        mainImage.setImageBitmap(flipBitmap(currentBitmap, 3));
                    }
                } else {
                    if (currentBitmap != null) {
                        mainImage.setImageBitmap(flipBitmap(flipBitmap(currentBitmap, 3), 3));
                        isOriginal = true;
                    }
                }
                break;
            case R.id.saveBtn:
                // Set before saveImage, which checks it to decide whether to open ShareActivity.
                saveRequested = true;
                saveImage();
                StartAppAd.showAd(this);

                break;
            case R.id.settingBtn:
                if (galleryLayout.getVisibility() != View.GONE)
                    hideHairGallery();
                if (seekBarLayout.getVisibility() == View.VISIBLE)
                    hideSeekBar();
                else
                    showSeekBar();
                break;
            case R.id.btn_gallery:
                Intent photoPicker = new Intent(Intent.ACTION_PICK);
                photoPicker.setType("image/*");
                // Request code 1 is matched in onActivityResult, where the picked content is
                // copied into tempFile.
                startActivityForResult(photoPicker, 1);
                // These two ids exist only inside the dialog, so dialog has already been set by
                // showImageSourceDialog when they are clicked.
                dialog.cancel();
                break;
            case R.id.btn_camera:
                openCamera();
                dialog.cancel();
                break;
            default:
                break;
        }
    }

    private void hideSeekBar() {
        // A fresh animation is loaded on each call and attached after the visibility change.
        slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        seekBarLayout.setVisibility(View.GONE);
        seekBarLayout.setAnimation(slideDownAnim);
    }

    private void showSeekBar() {
        slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        seekBarLayout.setVisibility(View.VISIBLE);
        seekBarLayout.setAnimation(slideUpAnim);
    }

    /**
     * The container's drawing cache holds the photo plus the overlay, with the current filters and
     * matrix applied. It is written to tempFile as quality-90 JPEG, copied to a numbered file,
     * scanned into the media store, and then handed to ShareActivity.
     */
    private void saveImage() {
        imageContainer.setDrawingCacheEnabled(true);
        Bitmap savedBit = imageContainer.getDrawingCache(true);

        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(tempFile);
            savedBit.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Manage gallery pictures number
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The persistent "count" preference is incremented and becomes the file number, so the
        // third save ever writes turban_changer_3.jpg; apply writes the preference asynchronously.
        int imgNo = pref.getInt("count", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("count", ++imgNo);
        editor.apply();

        File savedFile;
        String path = Environment.getExternalStorageDirectory().toString();
        // Uses the same storage choice as prepareTempFile: a DCIM folder under the app-named
        // external folder, or the private files dir when external storage is not mounted.
        new File(path + "/" + getString(R.string.app_name) + "/DCIM").mkdirs();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            savedFile = new File(path + "/" + getString(R.string.app_name) + "/DCIM/turban_changer_" + imgNo + ".jpg");
        } else {
            savedFile = new File(getFilesDir(), "turban_changer_" + imgNo + ".jpg");
        }
        // The cached bitmap has already been compressed into tempFile, so the cache can be
        // released before copying.
        imageContainer.setDrawingCacheEnabled(false);
        try {

            copyFile(tempFile, savedFile);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Could not save to : " + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            return;
        }

        Toast.makeText(this, "Save to : " + getString(R.string.app_name), Toast.LENGTH_SHORT).show();

        try {
            // From KitKat on, the single new file is scanned; older versions broadcast
            // MEDIA_MOUNTED for the storage root to trigger a rescan.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{savedFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                    }
                });
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (saveRequested){
            Intent shareIntent = new Intent(this, ShareActivity.class);
            // The absolute file path goes under the extra key "mImageUri".
            shareIntent.putExtra("mImageUri", savedFile.getAbsolutePath());
            startActivity(shareIntent);

        }else {
            Toast.makeText(this, "Please Save Your Work First !", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * try-with-resources closes both streams even when a read or write throws; the loop ends when
     * read returns -1 at end of file.
     */
    private void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * A negative x scale mirrors across the vertical axis; createBitmap returns a new bitmap and
     * leaves imgIn untouched.
     */
    private Bitmap flipBitmap(Bitmap imgIn, int value) {
        Bitmap imgOut = null;
        Matrix matrix = new Matrix();
        // 3 mirrors the image horizontally; other values give null
        if (value == 3) {
            matrix.preScale(-1.0f, 1.0f);
            imgOut = Bitmap.createBitmap(imgIn, 0, 0, imgIn.getWidth(), imgIn.getHeight(), matrix, true);
        }
        return imgOut;
    }

    private void showImageSourceDialog() {
        // A new dialog is built on each call and replaces the field that onClick cancels.
        dialog = new Dialog(this, R.style.camera_gallery_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.camera_gallery_dialog);
        dialog.findViewById(R.id.btn_camera).setOnClickListener(this);
        dialog.findViewById(R.id.btn_gallery).setOnClickListener(this);
        dialog.show();
    }

    /**
     * Asks a camera app to write its photo into tempFile. On N and later the Uri always comes from
     * the package-name provider. Request code 2 is handled by decoding tempFile directly.
     */
    private void openCamera() {
        Intent mediaCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri outputFileUri = null;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                outputFileUri = Uri.fromFile(tempFile);
            } else {
                outputFileUri = FileProvider.getUriForFile(MasterActivity.this,
                        "com.dravera.hair.changer.provider", tempFile);
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                mediaCapture.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            } else {
                Uri photoMediaURI =
                        FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", tempFile);
                mediaCapture.putExtra(MediaStore.EXTRA_OUTPUT, photoMediaURI);
            }

            // Lets the camera app access the file Uri it receives.
            mediaCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Nothing starts when no activity can handle image capture, so the tap then has no
            // effect.
            if (mediaCapture.resolveActivity(getApplicationContext().getPackageManager()) != null) {
                startActivityForResult(mediaCapture, 2);
            }
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        }
    }

    /**
     * Reads until -1 (end of stream) and writes each chunk; neither stream is closed here.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled pick or capture leaves the current
        // photo as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 1:
                    try {

                        // The picked content Uri is copied into tempFile, because loadImage needs
                        // a file path for both decodeFile and ExifInterface; any exception thrown
                        // here ends in the toast below.
                        try (InputStream input = getContentResolver().openInputStream(data.getData());
                             FileOutputStream output = new FileOutputStream(tempFile)) {

                            if (input != null) {
                                copyStream(input, output);
                            }
                        }
                        loadImage(tempFile.getPath());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "Could not open the picked image", Toast.LENGTH_SHORT).show();
                    }
                    StartAppAd.showAd(this);

                    break;
                case 2:
                    // The camera app wrote straight into tempFile through EXTRA_OUTPUT.
                    loadImage(tempFile.getPath());
                    StartAppAd.showAd(this);
                    break;
            }
        }
    }

    /**
     * Same pattern as showSeekBar, applied to the hair gallery panel.
     */
    private void showHairGallery() {
        slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        galleryLayout.setVisibility(View.VISIBLE);
        galleryLayout.setAnimation(slideUpAnim);
    }

    private void hideHairGallery() {
        slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        galleryLayout.setVisibility(View.GONE);
        galleryLayout.setAnimation(slideDownAnim);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel first, with the seek bar checked before the gallery, and only
        // leaves the screen when both are closed.
        if (seekBarLayout.getVisibility() == View.VISIBLE)
            hideSeekBar();
        else if (galleryLayout.getVisibility() == View.VISIBLE)
            hideHairGallery();
        else
            super.onBackPressed();
    }


    /**
     * Touch modes: 0 is idle, 1 is a one-finger drag and 2 is a two-finger pinch with rotation.
     * Each move resets currentMatrix to the snapshot and applies the total change since the
     * gesture began.
     */
    class HairTouchListener implements View.OnTouchListener {

        int touchMode = 0;
        PointF startPoint = new PointF();
        float downX, downY, lastX, lastY;
        private float startAngle;
        /**
         * Replaced by the real finger spacing on the second finger's down, before any scale
         * division uses it.
         */
        float baseDistance = 1f;
        ImageView imageView;
        PointF midPoint = new PointF();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            imageView = (ImageView) v;

            // Masking strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match for
            // whichever finger caused them.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(currentMatrix);
                    startPoint.set(event.getX(), event.getY());
                    downX = event.getX();
                    downY = event.getY();
                    touchMode = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Records the angle, spacing and midpoint of the first two pointers at the
                    // moment the second finger lands.
                    startAngle = getPointerAngle(event);
                    baseDistance = getPointerDistance(event);
                    savedMatrix.set(currentMatrix);
                    computeMidpoint(midPoint, event);
                    touchMode = 2;
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any finger ends the gesture; the remaining finger does nothing until
                    // a new ACTION_DOWN.
                    touchMode = 0;
                    break;

                case MotionEvent.ACTION_MOVE:
                    lastX = event.getX();
                    lastY = event.getY();

                    if (touchMode == 1) {
                        currentMatrix.set(savedMatrix);
                        // Moves by the total offset from the start point; for example, starting at
                        // (100,100) and now at (130,90) gives a shift of (30,-10).
                        currentMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                    } else if (touchMode == 2) {
                        float pointerDistance = getPointerDistance(event);
                        currentMatrix.set(savedMatrix);

                        // When the fingers are 10 px apart or less, the scale stays at the
                        // snapshot's value; rotation still applies. With a base of 200 and a
                        // current spacing of 300, the scale is 1.5 about the start midpoint.
                        if (pointerDistance > 10f) {
                            float scale = pointerDistance / baseDistance;
                            currentMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }
                        float rotationAngle = getPointerAngle(event) - startAngle;
                        // Rotation pivots on the view's center, not on the finger midpoint; a
                        // start angle of 30 and a current angle of 75 rotate by 45 degrees.
                        currentMatrix.postRotate(rotationAngle, imageView.getMeasuredWidth() / 2, imageView.getMeasuredHeight() / 2);
                    }
                    break;
            }

            // The matrix is applied after every event, including downs and ups, and returning true
            // keeps the later events of the gesture coming here.
            imageView.setImageMatrix(currentMatrix);
            return true;
        }

        /**
         * Angle in degrees, in (-180,180], of the vector from pointer 1 to pointer 0; a jump
         * across 180 changes the difference by 360, which is the same rotation.
         */
        private float getPointerAngle(MotionEvent event) {

            double deltaX = (event.getX(0) - event.getX(1));
            double deltaY = (event.getY(0) - event.getY(1));
            double radian = Math.atan2(deltaY, deltaX);
            return (float) Math.toDegrees(radian);
        }

        /**
         * Euclidean distance between the first two pointers, in view pixels.
         */
        private float getPointerDistance(MotionEvent event) {

            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * Averages the first two pointer positions in place into point.
         */
        private void computeMidpoint(PointF point, MotionEvent event) {

            float x = event.getX(0) + event.getX(1);
            float y = event.getY(0) + event.getY(1);
            point.set(x / 2, y / 2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the ad object created in onCreate, as its onPause
        // counterpart does.
        startAppAd.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    public void onDestroy() {
        // Removes the shared scratch file used for camera output, gallery copies and save staging.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        super.onDestroy();
    }

}
