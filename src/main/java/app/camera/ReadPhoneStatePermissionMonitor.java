package app.camera;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.HandlerThread;

import app.callback.JsonCallback;

import java.util.List;

/**
 * Reports whether this app may read the phone state.
 */
public class ReadPhoneStatePermissionMonitor extends PermissionMonitor {

    public ReadPhoneStatePermissionMonitor(Context context, HandlerThread thread, boolean enabled, List<JsonCallback> listeners) {
        super(context, thread, enabled, listeners, Manifest.permission.READ_PHONE_STATE,
                AppOpsManager.OPSTR_READ_PHONE_STATE, "PhoneStatePermission");
    }
}
