package com.sollator.ui.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galdalia.security.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the image in the intent's data to the largest centred area of the aspect "aspect_x" to
 * "aspect_y" and, once confirmed, writes it as a JPEG to the "output" Uri with the source's EXIF
 * orientation. Answers RESULT_OK with the output Uri, or RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

    public Uri outputUri;
    public Bitmap cropped;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        Intent intent = getIntent();
        outputUri = intent.getParcelableExtra("output");
        try {
            cropped = crop(decode(intent.getData()), intent.getIntExtra("aspect_x", 1), intent.getIntExtra("aspect_y", 1));
        } catch (IOException | RuntimeException e) {
            // an unreadable image closes the screen without a result
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image_iv)).setImageBitmap(cropped);

        findViewById(R.id.crop_image_cancel_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.crop_image_done_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    save();
                    setResult(RESULT_OK, new Intent().putExtra("output", outputUri));
                } catch (IOException e) {
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
    }

    /** Decodes the image, halving it until its longer side is at most 2048 pixels. */
    public final Bitmap decode(Uri source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(source);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        in = getContentResolver().openInputStream(source);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }
        return bitmap;
    }

    /** The largest centred part of the bitmap whose sides are in the ratio aspectX to aspectY. */
    public static Bitmap crop(Bitmap bitmap, int aspectX, int aspectY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if ((long) width * aspectY > (long) height * aspectX) {
            width = height * aspectX / aspectY;
        } else {
            height = width * aspectY / aspectX;
        }
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
    }

    public final void save() throws IOException {
        OutputStream out = getContentResolver().openOutputStream(outputUri);
        cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // The caller turns the photo by this orientation; compress writes none, so it is copied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && "file".equals(outputUri.getScheme())) {
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            String orientation = new ExifInterface(in).getAttribute(ExifInterface.TAG_ORIENTATION);
            in.close();
            if (orientation != null) {
                ExifInterface exif = new ExifInterface(outputUri.getPath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                exif.saveAttributes();
            }
        }
    }
}
