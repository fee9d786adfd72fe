/*
 * Exposes the global data-roaming flag for the shared setting-observer machinery. buildValues
 * reads the integer through the content resolver, turns it into a boolean and wraps it as a single
 * key/value object in a JSON array. getUri returns the URI of the same setting. The constructor
 * only forwards its arguments to the base class.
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
 * Class for observing "Data roaming" setting.
 *
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class DataRoamingSetting extends SettingObserver {

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public DataRoamingSetting(Context context, HandlerThread handlerThread,
                              List<JsonCallback> callbackList) {
        super(context, handlerThread, callbackList);
    }

    /**
     * Builds and returns JSONArray which contains the Data roaming setting.
     * @return JSONArray
     */
    @Override
    public JSONArray buildValues() throws Settings.SettingNotFoundException, JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        // For example, a stored 1 becomes true and a stored 0 false. An absent setting raises
        // SettingNotFoundException, so nothing is returned.
        String dataEnabledStr = formatBoolean(
                Settings.Global.getInt(context.getContentResolver(),
                        Settings.Global.DATA_ROAMING) != 0);
        jsonObject.put("key", "DataRoaming");
        jsonObject.put("value", dataEnabledStr);
        jsonArray.put(jsonObject);

        return jsonArray;
    }

    @Override
    public Uri getUri() {
        // Kept on DATA_ROAMING so the URI matches the value reported above.
        return Settings.Global.getUriFor(Settings.Global.DATA_ROAMING);
    }

}
