package app.util;

import android.content.Context;

public class ConfigInitializer {

    /** Reads the permission state again before the managed configuration is checked. */
    public static void init(Context context) {
        PermissionStatus.getInstance(context).evaluatePermissions(false, false);
    }
}
