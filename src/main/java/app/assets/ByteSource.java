package app.assets;

import android.content.Context;

public interface ByteSource {
    byte[] load(Context context, String key);
}
