/*
 * Fills a static map from view type to font name by pairing the view_types and font_names string
 * arrays index by index.
 */
package app.util;

import android.content.Context;

import com.galdalia.security.R;

import java.util.HashMap;

public class FontTypeMap {

    public static FontTypeMap instance;
    public static HashMap<String, String> fontByViewType;

    public FontTypeMap(Context context) {
        // Each construction replaces the shared static map, so the latest instance's resources
        // win.
        fontByViewType = new HashMap<>();

        String[] fontsArray = context.getResources().getStringArray(R.array.font_names);
        if (fontsArray.length > 0) {
            String[] keys = context.getResources().getStringArray(R.array.view_types);
            // The loop runs over keys, so font_names needs at least as many entries as view_types.
            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                String value = fontsArray[i];
                fontByViewType.put(key, value);
            }
        }
    }
}
