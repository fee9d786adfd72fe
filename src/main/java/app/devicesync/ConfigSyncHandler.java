package app.devicesync;

import android.content.Context;

import app.callback.JsonCallback;
import app.crash.CrashReporter;
import app.device.SessionState;
import app.device2.SyncHelper;
import app.observer.SettingsListener;
import app.time.NetworkTimeSync;
import app.util.AppPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes an observer's {key, value} entries. Built with a check, it hands them to the check. Built
 * with a mode, it queues them for the backend as this device's values: mode 0 each entry as a
 * DeviceConfiguration value, mode 1 all entries as one DeviceNetwork row (the keys are its
 * columns); mode 2 (automatic time zone) instead refreshes the stored time zone offset.
 */
public class ConfigSyncHandler implements JsonCallback {

    public final Context context;
    public final int mode;
    public final SettingsListener check;

    public ConfigSyncHandler(Context context, int mode) {
        this.context = context.getApplicationContext();
        this.mode = mode;
        this.check = null;
    }

    public ConfigSyncHandler(SettingsListener check) {
        this.context = null;
        this.mode = -1;
        this.check = check;
    }

    /** Before the device is enrolled nothing is queued. */
    @Override
    public void onResult(JSONArray values) {
        if (check != null) {
            check.onChanged(values);
            return;
        }
        if (mode == 2) {
            NetworkTimeSync.getInstance(context).getCurrentTimeMillis(true);
            return;
        }
        try {
            if (mode == 1) {
                SessionState device = AppPreferences.getDevice(context);
                if (device == null) {
                    return;
                }
                Object[] row = new Object[2 + 2 * values.length()];
                row[0] = "DeviceId";
                row[1] = device.startTime;
                for (int i = 0; i < values.length(); i++) {
                    row[2 + 2 * i] = values.getJSONObject(i).getString("key");
                    row[3 + 2 * i] = values.getJSONObject(i).getString("value");
                }
                SyncHelper.queue(context, 1, "DeviceNetwork", row);
            } else {
                for (int i = 0; i < values.length(); i++) {
                    JSONObject entry = values.getJSONObject(i);
                    SyncHelper.reportPolicyState(context, entry.getString("key"), entry.getString("value"), false);
                }
            }
        } catch (JSONException e) {
            CrashReporter.logThrowable(context, "JSON_EXCEPTION_10", e);
        }
    }
}
