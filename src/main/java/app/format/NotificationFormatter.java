package app.format;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.assets.ByteSource;

import java.io.ByteArrayOutputStream;

/**
 * Gives the PNG bytes of the app drawable whose resource id is the key, e.g. a severity icon.
 */
public class NotificationFormatter implements ByteSource {

    @Override
    public byte[] load(Context context, String key) {
        Drawable drawable = ContextCompat.getDrawable(context, Integer.parseInt(key));
        if (drawable == null) {
            return null;
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
