package app.settings2;

import android.content.Context;
import android.net.Uri;
import android.os.HandlerThread;
import android.provider.Settings;

import app.callback.JsonCallback;
import app.observer.SettingObserver;
import app.util.DeviceUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Observes whether this app's accessibility service is on.
 */
public class AccessibilityStatus extends SettingObserver {

    public AccessibilityStatus(Context context, HandlerThread thread, boolean enabled, List<JsonCallback> listeners) {
        super(context, thread, enabled, listeners);
    }

    /** One entry keyed "Accessibility". */
    @Override
    public JSONArray buildValues() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("key", "Accessibility");
        jsonObject.put("value", formatValue(DeviceUtils.isAccessibilityServiceEnabled(context)));
        jsonArray.put(jsonObject);
        return jsonArray;
    }

    @Override
    public Uri getUri() {
        return Settings.Secure.getUriFor(Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
    }
}
