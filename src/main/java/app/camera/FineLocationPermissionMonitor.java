package app.camera;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.HandlerThread;

import app.callback.JsonCallback;

import java.util.List;

/**
 * Reports whether this app may use the precise location.
 */
public class FineLocationPermissionMonitor extends PermissionMonitor {

    public FineLocationPermissionMonitor(Context context, HandlerThread thread, boolean enabled, List<JsonCallback> listeners) {
        super(context, thread, enabled, listeners, Manifest.permission.ACCESS_FINE_LOCATION,
                AppOpsManager.OPSTR_FINE_LOCATION, "LocationModePermission");
    }
}
