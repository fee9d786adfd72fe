package app.compat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The system screen where the user stops the system from removing an unused app's permissions
 * (auto-revoke, Android 11 and later).
 */
public class AutoRevokeIntents {

    public static Intent createManageIntent(Context context, String packageName) {
        String action = Build.VERSION.SDK_INT >= 31 ? Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                : "android.intent.action.AUTO_REVOKE_PERMISSIONS";
        return new Intent(action).setData(Uri.fromParts("package", packageName, null));
    }
}
