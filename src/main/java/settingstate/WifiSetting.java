/*
 * Turns the global Wi-Fi-on flag into a one-entry JSON array keyed "Wifi", and gives the settings
 * URI for the same flag. The constructor forwards its context, handler thread and callback list to
 * the observer base class. buildValues reads the value with the context's content resolver and
 * formats it through formatBoolean.
 */
package settingstate;

import android.annotation.TargetApi;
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

/**
 * <p/>
 *
 * Class for observing "Wifi" setting.
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class WifiSetting extends SettingObserver {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public WifiSetting(Context context, HandlerThread handlerThread,
                              List<JsonCallback> callbackList) {
        super(context, handlerThread, callbackList);
    }

    /**
     * Builds and returns JSONArray which contains the Wifi setting.
     * @return JSONArray
     * @throws JSONException
     */
    @Override
    public JSONArray buildValues() throws Settings.SettingNotFoundException, JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        // Any nonzero value is reported as on. If WIFI_ON is absent, getInt throws
        // SettingNotFoundException.
        String WIFIEnabledStr = formatBoolean(
                Settings.Global.getInt(context.getContentResolver(), Settings.Global.WIFI_ON) != 0);
        jsonObject.put("key", "Wifi");
        jsonObject.put("value", WIFIEnabledStr);
        jsonArray.put(jsonObject);

        return jsonArray;

    }


    @Override
    public Uri getUri() {
        // Uses WIFI_ON, matching the key read in buildValues.
        return Settings.Global.getUriFor(Settings.Global.WIFI_ON);
    }

}
