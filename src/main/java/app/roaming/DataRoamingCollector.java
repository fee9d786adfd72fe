/*
 * Reports whether data roaming is on as one JSON entry with key "DataRoaming", built in
 * buildValues for the SubscriptionChangeMonitor base class. With READ_PHONE_STATE granted, it asks
 * SubscriptionManager for the active subscriptions and counts roaming as on if any of them has
 * roaming enabled. Without the permission, or when no list comes back, it reads the global data
 * roaming setting instead.
 */
package app.roaming;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.HandlerThread;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import app.callback.JsonCallback;
import androidx.core.content.ContextCompat;
import app.crash.CrashReporter;
import app.telephony.SubscriptionChangeMonitor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The subscription APIs used here need API 22, which this annotation declares.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class DataRoamingCollector extends SubscriptionChangeMonitor {

    public Context context;

    public DataRoamingCollector(Context context, HandlerThread handlerThread, List<JsonCallback> callbacks) {
        super(context, handlerThread, callbacks);
        this.context = context;
    }

    @Override
    public JSONArray buildValues() throws JSONException {
        JSONArray collectedData = new JSONArray();

        List<SubscriptionInfo> subscriptionInfoList = null;
        boolean serviceState = false;

        int permissionStatus = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            SubscriptionManager manager = SubscriptionManager.from(context);
            subscriptionInfoList = manager.getActiveSubscriptionInfoList();
            if (subscriptionInfoList != null) {
                // The loop stops at the first subscription with roaming enabled. An empty list
                // leaves the result false and does not trigger the fallback below.
                for (int i = 0; i < subscriptionInfoList.size() && !serviceState; i++) {
                    if (subscriptionInfoList.get(i).getDataRoaming() == 1) {
                        serviceState = true;
                    } else if (subscriptionInfoList.get(i).getDataRoaming() == 0) {
                        serviceState = false;
                    }
                }
            }
        }

        // Only a missing permission or a null list falls back to the global setting, where any
        // nonzero value counts as roaming on.
        if (permissionStatus != PackageManager.PERMISSION_GRANTED || (subscriptionInfoList == null)) {

            try {
                int dataRoaming = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING);
                if (dataRoaming == 0) {
                    serviceState = false;
                } else {
                    serviceState = true;
                }
            } catch (Settings.SettingNotFoundException e) {
                // If the setting is absent, the error is logged and the result stays false.
                CrashReporter.logThrowable(context, "SETTINGS_NOT_FOUND_EXCEPTION_02", e);
            }

        }

        String networkInfoState = formatBoolean(serviceState);

        JSONObject json = new JSONObject();
        json.put("key", "DataRoaming");
        json.put("value", networkInfoState);
        collectedData.put(json);

        return collectedData;
    }

}
