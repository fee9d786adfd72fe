package app.lock;

import android.content.Context;
import android.content.Intent;

import com.sollator.activity.LockerActivity;

/**
 * State of the app lock: the package whose lock screen is up, and the package the password last
 * unlocked, which the VPN then lets through.
 */
public class AppLockWatcher {
    public static boolean locked = false;
    public static String lockedPackage = "";
    public static String unlockedPackage = "";

    /**
     * Puts the lock screen (mode 2) over a blocked package, unless it is already up for it.
     */
    public static synchronized void lock(Context context, String packageName) {
        if (locked && packageName.equals(lockedPackage)) {
            return;
        }
        locked = true;
        lockedPackage = packageName;
        Intent intent = new Intent(context, LockerActivity.class);
        intent.setAction("action_lock");
        intent.putExtra("extra_lock_mode", 2);
        intent.putExtra("extra_locked_package_name", packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
