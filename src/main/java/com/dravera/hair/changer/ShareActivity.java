/*
 * Shows a saved image and lets the user share it or open store pages for other apps. onCreate
 * reads the image Uri from the launching intent and shows a small thumbnail of it. onClick sends
 * an ACTION_SEND with that Uri through a chooser, either to one fixed app package or to any app.
 * onItemClick maps the tapped row of the promo list to a package name by position and opens its
 * store page.
 */
package com.dravera.hair.changer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class ShareActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener
{
    /**
     * Set once in onCreate and used both for the thumbnail and as the EXTRA_STREAM of every share.
     */
    private Uri imageUri;

    /**
     * Rebuilt on each button press, so nothing carries over between shares.
     */
    private Intent shareIntent;

    /**
     * Index i must match row i of MoreAppsAdapter, because onItemClick looks up the package by row
     * position. A row past the end of this array would make that lookup throw.
     */
    private final String[] promoPackages = new String[] {
            "com.dravera.movie.maker",
            "com.dravera.photo.blend.collage",
            "com.dravera.one.photo.editor",
            "com.dravera.mirror.photo.editor.collage",
            "com.dravera.magical.photo.funia",
            "com.dravera.copy.paste.photocollage",
            "com.dravera.interior.photo.frame",
            "com.dravera.nature.photo.frame",
            "com.dravera.snowfall.photo.frame",
            "com.dravera.salwarsuit.photo.maker",
            "com.dravera.lehenga.choli",
            "com.dravera.coffee.mug.photo.frame",
            "com.dravera.designer.sherwani",
            "com.dravera.bridal.wedding.dresses",
            "com.dravera.hijab.fashion.suit",
            "com.dravera.flower.photo.frame",
            "com.dravera.face.swap",
            "com.dravera.superhero.facechanger",
            "com.aksharainfotech.fake.call.sms"
    };


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_share);

        // The extra must be present and parse to a Uri with a file path, since its path is later
        // read as a local file.
        imageUri = Uri.parse(getIntent().getStringExtra("mImageUri"));
        final ImageView imgView = findViewById(R.id.imgShare);

        ListView appListView = findViewById(R.id.promoapps);
        appListView.setOnItemClickListener(this);
        MoreAppsAdapter appsAdapter = new MoreAppsAdapter(this);
        appListView.setAdapter(appsAdapter);

        findViewById(R.id.share_facebook).setOnClickListener(this);
        findViewById(R.id.share_whatup).setOnClickListener(this);
        findViewById(R.id.share_instagram).setOnClickListener(this);
        findViewById(R.id.share_other).setOnClickListener(this);

        // Decodes the file at the Uri's path, so the thumbnail depends on the image being a
        // readable local file.
        Bitmap bitmap = loadScaledBitmap(imageUri.getPath());
        imgView.setImageBitmap(bitmap);

        TextView messageTextView = findViewById(R.id.savedMessageTextView);
        messageTextView.setText("Image Saved To "+ getString(R.string.app_name) +" Folder.");
    }

    /**
     * Decodes in two passes to keep memory low. The first pass reads only the size, a power-of-two
     * sample size is chosen from it, and the second pass decodes at that reduced size. The result
     * is then fitted into a 200 by 200 box.
     */
    private Bitmap loadScaledBitmap(String localPath)
    {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds, decodeFile fills in outWidth and outHeight without allocating
        // pixels.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(localPath, bitmapOptions);
        // Calculate scale size
        int requiredSize = 500;
        int width_tmp = bitmapOptions.outWidth;
        int height_tmp = bitmapOptions.outHeight;
        int scale = 1;
        // Halves until both sides are at most 500. For example, 1600 by 1200 becomes 800 by 600
        // with scale 2, then 400 by 300 with scale 4, and stops there.
        while (width_tmp > requiredSize || height_tmp > requiredSize)
        {
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(localPath, options);
        // For the 1600 by 1200 example, the decode is about 400 by 300 and this fits it to 200 by
        // 150.
        return BitmapScaler.resize(bitmap, 200, 200);
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.share_facebook:
                // Any exception while building or starting the chooser is turned into a toast
                // saying the target app is missing.
                try
                {
                    shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(Intent.createChooser(shareIntent, "Your Awesome Text and Pic..."));
                }
                catch (Exception e)
                {
                    Toast.makeText(this, "facebook is not installed in your device !", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_whatup:
                try
                {
                    shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    // Unlike the other targets, this one also sends a text extra together with the
                    // image.
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Your text here");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(Intent.createChooser(shareIntent, "Your Awesome Text and Pic..."));
                }
                catch (Exception e)
                {
                    Toast.makeText(this, "whatsapp is not installed in your device !", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_instagram:

                try
                {
                    shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(Intent.createChooser(shareIntent, "Your Awesome Text and Pic..."));
                }
                catch (Exception e)
                {
                    Toast.makeText(this, "instagram is not installed in your device !", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.share_other:
                // No package is set, so any app that accepts images can be chosen. This case has
                // no try block, so an exception here is not caught.
                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                startActivity(Intent.createChooser(shareIntent, "Share image using"));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        String packageName = promoPackages[position];
        // Opens the store details page for the chosen package through ACTION_VIEW.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
    }
}
