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
 * Observes how long the screen stays on without use.
 */
public class ScreenTimeoutSetting extends SettingObserver {

    public ScreenTimeoutSetting(Context context, HandlerThread thread, List<JsonCallback> listeners) {
        super(context, thread, listeners);
    }

    /**
     * One entry keyed "ScreenTimeout" whose value is the timeout in ms, e.g. "30000". A setting
     * never written throws SettingNotFoundException.
     */
    @Override
    public JSONArray buildValues() throws Settings.SettingNotFoundException, JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        int value = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        jsonObject.put("key", "ScreenTimeout");
        jsonObject.put("value", formatValue(value));
        jsonArray.put(jsonObject);
        return jsonArray;
    }

    @Override
    public String formatInt(int value) {
        return String.valueOf(value);
    }

    @Override
    public Uri getUri() {
        return Settings.System.getUriFor(Settings.System.SCREEN_OFF_TIMEOUT);
    }
}
