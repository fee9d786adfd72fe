package app.camera;

import android.app.AppOpsManager;
import android.content.Context;
import android.net.Uri;
import android.os.HandlerThread;

import app.callback.JsonCallback;
import app.observer.SettingObserver;
import app.util.PermissionUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports under key whether this app holds permission, again each time the app-op that goes with
 * it changes for this app.
 */
public abstract class PermissionMonitor extends SettingObserver {

    public final String permission;
    public final String op;
    public final String key;
    public final AppOpsManager.OnOpChangedListener opChangedListener;

    public PermissionMonitor(Context context, HandlerThread thread, boolean enabled, List<JsonCallback> listeners,
                             String permission, String op, String key) {
        super(context, thread, enabled, listeners);
        this.permission = permission;
        this.op = op;
        this.key = key;
        opChangedListener = new AppOpsManager.OnOpChangedListener() {
            @Override
            public void onOpChanged(String op, String packageName) {
                notifyChanged();
            }
        };
    }

    @Override
    public void register() {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        appOpsManager.startWatchingMode(op, context.getPackageName(), opChangedListener);
    }

    @Override
    public void stop() {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        appOpsManager.stopWatchingMode(opChangedListener);
    }

    @Override
    public JSONArray buildValues() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("key", key);
        jsonObject.put("value", formatValue(PermissionUtils.isGranted(context, permission)));
        jsonArray.put(jsonObject);
        return jsonArray;
    }

    /** There is no URI to observe; changes come from the app-op listener. */
    @Override
    public Uri getUri() {
        return null;
    }
}
