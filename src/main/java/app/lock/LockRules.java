package app.lock;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.PreferenceStore;

/**
 * One value kept in the "com.sollator" preferences, chosen by id: 22 the last local time (Long),
 * 23 the time zone offset (Integer). get() gives defaultValue while none is stored.
 */
public class LockRules {

    public final String key;
    public final Object defaultValue;

    public LockRules(int id, Object defaultValue) {
        this.key = id == 22 ? "lastLocalTime" : id == 23 ? "timeZoneOffset" : "value" + id;
        this.defaultValue = defaultValue;
    }

    public Object get(Context context) {
        return PreferenceStore.getValue(context, key, "", defaultValue);
    }

    /** Integer, Long and String values; null removes the value. */
    public void set(Context context, Object value) {
        SharedPreferences.Editor editor = PreferenceStore.preferences(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }
}
