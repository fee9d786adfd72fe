/*
 * Reports whether USB debugging (ADB_ENABLED) is on, as a JSON array with one key/value object. It
 * also returns the settings URI for that flag. The base observer class gets the context, handler
 * thread and callback list. buildValues uses the context's content resolver and the inherited
 * formatBoolean.
 */
package settingstate;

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
 * <p/>
 *
 * Class for observing "Usb debugging" setting.
 *
 */
public class UsbDebugSetting extends SettingObserver {

    public UsbDebugSetting(Context context, HandlerThread handlerThread,
                           List<JsonCallback> callbackList) {
        super(context, handlerThread, callbackList);
    }

    /**
     * Builds and returns JSONArray which contains the Usb debugging setting.
     * @return JSONArray
     * @throws JSONException
     */
    @Override
    public JSONArray buildValues() throws Settings.SettingNotFoundException, JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        // Nonzero means enabled. A missing setting makes getInt throw SettingNotFoundException out
        // of this method.
        String adbEnabledStr = formatBoolean(
                Settings.Global.getInt(context.getContentResolver(),
                        Settings.Global.ADB_ENABLED) != 0);
        jsonObject.put("key", "USBDebbugging");
        jsonObject.put("value", adbEnabledStr);
        jsonArray.put(jsonObject);

        return jsonArray;

    }


    @Override
    public Uri getUri() {
        // Points at ADB_ENABLED, the key buildValues reads.
        return Settings.Global.getUriFor(Settings.Global.ADB_ENABLED);
    }

}
