package settings;

import android.content.Context;
import android.net.Uri;
import android.os.HandlerThread;
import android.provider.Settings;

import app.callback.JsonCallback;
import app.observer.SettingObserver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observes the display's automatic brightness.
 */
public class DisplaySetting extends SettingObserver {

    public DisplaySetting(Context context, HandlerThread thread, List<JsonCallback> listeners) {
        super(context, thread, listeners);
    }

    /**
     * One entry keyed "AutoBrightness": "Enabled" in automatic mode. A setting never written
     * throws SettingNotFoundException.
     */
    @Override
    public JSONArray buildValues() throws Settings.SettingNotFoundException, JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        boolean value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        jsonObject.put("key", "AutoBrightness");
        jsonObject.put("value", formatValue(value));
        jsonArray.put(jsonObject);
        return jsonArray;
    }

    @Override
    public Uri getUri() {
        return Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
    }
}
