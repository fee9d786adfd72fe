package app.build;

import android.os.Build;

/**
 * The Android version gate of the SIM and permission code: subscriptions (dual SIM) exist from
 * Android 5.1 (API 22).
 */
public class BuildChecks {

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}
