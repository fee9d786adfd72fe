package app.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class BitmapUtils {

    /**
     * The centre of source scaled and cropped to width x height. options as in ThumbnailUtils:
     * 2 (OPTIONS_RECYCLE_INPUT) recycles source.
     */
    public static Bitmap resize(Bitmap source, int width, int height, int options) {
        return ThumbnailUtils.extractThumbnail(source, width, height, options);
    }
}
