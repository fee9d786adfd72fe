package app.settings2;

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
 * Observes whether apps from unknown sources may be installed.
 */
public class InstallSourceStatus extends SettingObserver {

    public InstallSourceStatus(Context context, HandlerThread thread, List<JsonCallback> listeners) {
        super(context, thread, listeners);
    }

    /**
     * One entry keyed "InstallFromUnkwnownSource" (so spelt by its check), "Enabled" for any
     * nonzero value. A setting never written throws SettingNotFoundException.
     */
    @Override
    public JSONArray buildValues() throws Settings.SettingNotFoundException, JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        boolean value = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS) != 0;
        jsonObject.put("key", "InstallFromUnkwnownSource");
        jsonObject.put("value", formatValue(value));
        jsonArray.put(jsonObject);
        return jsonArray;
    }

    @Override
    public Uri getUri() {
        return Settings.Secure.getUriFor(Settings.Secure.INSTALL_NON_MARKET_APPS);
    }
}
