/*
 * Reports whether power save mode is on, as one "BatterySaving" entry valued "Enabled" or
 * "Disabled". start registers a receiver for the power-save-mode broadcast on the application
 * context, and each broadcast notifies observers. stop unregisters it, so stop must come after
 * start. buildValues reads the current mode directly from PowerManager rather than from the
 * broadcast.
 */
package app.monitor2;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.HandlerThread;
import android.os.PowerManager;

import app.callback.JsonCallback;
import app.observer.Observer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class PowerSaverMonitor extends Observer {

    /**
     * Made once in the constructor so that start and stop refer to the same receiver.
     */
    public BroadcastReceiver saveReceiver;

    public PowerSaverMonitor(Context context, HandlerThread handlerThread, List<JsonCallback> callbackList) {
        super(context, handlerThread, callbackList);
        this.context = context;

        saveReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Ignores the intent's contents; buildValues queries the mode again.
                notifyChanged();
            }
        };
    }

    /*
    ----------------------------------------------------------------------------------------------
    |                                      Public Interface                                      |
    ----------------------------------------------------------------------------------------------
    */
    @Override
    public void start() {
        super.start();

        IntentFilter filter = new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        // Uses the application context so registration and unregistration go through the same
        // context.
        context.getApplicationContext().registerReceiver(saveReceiver, filter);
    }

    @Override
    public void stop() {
        // Android throws IllegalArgumentException if this receiver is not registered, for example
        // when stop runs without a prior start.
        context.getApplicationContext().unregisterReceiver(saveReceiver);
    }

    /*
    ----------------------------------------------------------------------------------------------
    |                                       Inherited Methods                                      |
    ----------------------------------------------------------------------------------------------
    */
    @Override
    public JSONArray buildValues() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager the array is returned empty rather than with a guessed value.
        if (powerManager != null) {
            boolean powerSaveMode = powerManager.isPowerSaveMode();
            JSONObject jsonObject = new JSONObject();
            String value = formatValue(powerSaveMode);
            jsonObject.put("key", "BatterySaving");
            jsonObject.put("value", value);
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    @Override
    public String formatInt(int value) {
        // Only booleans are formatted; the int, long and string formatters return null.
        return null;
    }

    @Override
    public String formatLong(Long value) {
        return null;
    }

    @Override
    public String formatBoolean(boolean value) {
        // Maps true to "Enabled" and false to "Disabled".
        return value ? "Enabled" : "Disabled";
    }

    @Override
    public String formatString(String value) {
        return null;
    }

}
