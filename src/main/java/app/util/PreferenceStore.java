package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Loose values kept in the app's preferences file "com.sollator".
 */
public class PreferenceStore {

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE);
    }

    /**
     * The value stored under prefix + key, whatever its type, or defaultValue when there is none.
     */
    public static Object getValue(Context context, String key, String prefix, Object defaultValue) {
        Object value = preferences(context).getAll().get(prefix + key);
        return value != null ? value : defaultValue;
    }

    public static void put(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, Boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
