package app.util;

import android.content.Context;

public class DeviceUtils {

    public static String getFontAssetPath(Context context, String key) {
        if (FontTypeMap.instance == null) {
            FontTypeMap.instance = new FontTypeMap(context);
        }
        String name = FontTypeMap.fontByViewType.get(key);
        if (name == null) {
            name = key;
        }
        return "fonts/" + name + ".ttf";
    }
}
