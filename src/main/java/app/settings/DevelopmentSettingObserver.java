/*
 * Reports whether the development_settings_enabled setting is on, as a single entry keyed
 * "DevelopmentMode". It recollects each time that setting changes.
 */
package app.settings;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.HandlerThread;
import android.provider.Settings;

import app.callback.JsonCallback;
import app.observer.SettingObserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevelopmentSettingObserver extends SettingObserver {

    public final String settingName;

    public DevelopmentSettingObserver(Context context,
                                      HandlerThread thread,
                                      List<JsonCallback> listeners) {
        super(context, thread, listeners);
        settingName = "development_settings_enabled";
    }

    @Override
    public Uri getUri() {
        // The Uri uses the same API split as buildValues, so change notifications come from the
        // table the value is read from.
        if (Build.VERSION.SDK_INT >= 17) {
            return Settings.Global.getUriFor(settingName);
        }
        return Settings.Secure.getUriFor(settingName);
    }

    @Override
    public JSONArray buildValues() throws Settings.SettingNotFoundException, JSONException {

        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = null;
        boolean value;
        String displayValue;

        jsonObject = new JSONObject();

        // getInt without a default throws SettingNotFoundException if the setting is missing,
        // which ends the run. Any non-zero value maps to "Enabled" and 0 to "Disabled".
        if (Build.VERSION.SDK_INT >= 17) {
            value = (Settings.Global.getInt(context.getContentResolver(), settingName) == 0) ? false : true;
            displayValue = formatValue(value);
        } else {
            // Below API 17 the setting is read from Settings.Secure
            value = (Settings.Secure.getInt(context.getContentResolver(), settingName) == 0) ? false : true;
            displayValue = formatValue(value);
        }

        jsonObject.put("key", "DevelopmentMode");
        jsonObject.put("value", displayValue);
        jsonArray.put(jsonObject);

        return jsonArray;
    }
}
