/*
 * Reports whether this app may read usage statistics, as one "AppUsage" key/value entry. start
 * registers an AppOpsManager watch on the usage-stats op for this package. Each change notifies
 * observers, with a 100 ms debounce based on network time. buildValues checks the op mode and,
 * when it is allowed, also confirms that a one-week usage query returns data.
 */
package app.monitor2;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.HandlerThread;

import app.callback.JsonCallback;
import app.observer.SettingObserver;
import app.time.NetworkTimeSync;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on APIs added at API level 22; the annotation only silences lint and adds no runtime
 * check.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class AppUsageMonitor extends SettingObserver {

    public Context context;

    public AppOpsManager.OnOpChangedListener opChangedListener;
    /**
     * Network time of the previous op callback, used for the debounce.
     */
    public long lastCheckTime = 0;

    public AppUsageMonitor(Context context, HandlerThread handler, boolean isForTesting, List<JsonCallback> callbackList) {
        super(context, handler, isForTesting, callbackList);
        this.context = context;

        opChangedListener = new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String op, String packageName) {
                long currentTime = NetworkTimeSync.getInstance(context).getNetworkTime();
                // The time is updated even when no notification is sent, so closely spaced
                // callbacks notify only once. For example, callbacks at 1000, 1050 and 1120 notify
                // only at 1000, because the later gaps are 50 and 70.
                if (currentTime - lastCheckTime > 100) {
                    notifyChanged();
                }
                lastCheckTime = currentTime;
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
        // The base start runs before the op watch is registered.
        super.start();
        register();
    }

    @Override
    public void stop() {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Removes the same listener object that register added.
        appOpsManager.stopWatchingMode(opChangedListener);
    }

    @Override
    public void register() {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        appOpsManager.startWatchingMode(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getPackageName(), opChangedListener);
    }

    /*
    ----------------------------------------------------------------------------------------------
    |                                       Inherited Methods                                      |
    ----------------------------------------------------------------------------------------------
    */
    @Override
    public JSONArray buildValues() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        // Stays true when this package cannot be found, because the catch keeps this default.
        Boolean hasPermission = true;

        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                    applicationInfo.uid, applicationInfo.packageName);
            // Only MODE_ALLOWED counts; modes such as default, ignored or errored report false.
            hasPermission = (mode == AppOpsManager.MODE_ALLOWED);
            if (hasPermission) {
                UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long currentTime = NetworkTimeSync.getInstance(context).getNetworkTime();
                // The window starts 604,800,000 ms before now, which still fits in an int.
                List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_WEEKLY,
                        currentTime - 1000 * 60 * 60 * 24 * 7, currentTime);

                // With the op allowed, only an empty result list reports false; a null result
                // still reports true.
                if (stats == null || !stats.isEmpty()) {
                    hasPermission = true;
                } else {
                    hasPermission = false;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            // Keep the default value
        }

        // The inherited formatValue turns the Boolean into the reported string.
        String value = formatValue(hasPermission);
        jsonObject.put("key", "AppUsage");
        jsonObject.put("value", value);
        jsonArray.put(jsonObject);
        return jsonArray;
    }

    @Override
    public Uri getUri() {
        // No content URI is observed; changes arrive through the op listener.
        return null;
    }

}
