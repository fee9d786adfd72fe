package app.camera;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.HandlerThread;

import app.callback.JsonCallback;

import java.util.List;

/**
 * Reports whether this app may read the call log.
 */
public class ReadCallLogPermissionMonitor extends PermissionMonitor {

    public ReadCallLogPermissionMonitor(Context context, HandlerThread thread, boolean enabled, List<JsonCallback> listeners) {
        super(context, thread, enabled, listeners, Manifest.permission.READ_CALL_LOG,
                AppOpsManager.OPSTR_READ_CALL_LOG, "CallLogPermission");
    }
}
