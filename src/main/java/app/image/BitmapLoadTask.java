package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import app.assets.ByteSource;

/**
 * Loads the bytes stored under key from the source, decodes them, keeps the bitmap in the cache
 * and shows it in the target. Without bytes the target shows the placeholder.
 */
public class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap> {
    public final Context context;
    public final ImageCache cache;
    public final ByteSource source;
    public final String key;
    public final WeakReference<ImageView> targetRef;
    public final int placeholderRes;

    public BitmapLoadTask(Context context, ImageCache cache, ByteSource source, String key, ImageView target, int placeholderRes) {
        this.context = context;
        this.cache = cache;
        this.source = source;
        this.key = key;
        this.targetRef = new WeakReference<>(target);
        this.placeholderRes = placeholderRes;
    }

    @Override
    public Bitmap doInBackground(Void... params) {
        byte[] bytes = source.load(context, key);
        if (bytes == null) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap != null && cache != null) {
            cache.put(key, bitmap);
        }
        return bitmap;
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        ImageView target = targetRef.get();
        if (target == null) {
            return;
        }
        if (bitmap != null) {
            target.setImageBitmap(bitmap);
        } else {
            target.setImageResource(placeholderRes);
        }
    }
}
