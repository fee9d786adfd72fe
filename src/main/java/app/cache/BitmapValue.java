/*
 * Wraps a Bitmap and reports its byte count in whole kilobytes, rounding down: 4,000 bytes gives
 * 3.
 */
package app.cache;

import android.graphics.Bitmap;

public class BitmapValue implements BitmapSizeable {

    public Bitmap bitmap;

    public BitmapValue(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int size() {
        return bitmap.getByteCount()/1024;
    }

}
