package app.util;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permissions the app asks for: whether the manifest requests them, whether they are
 * granted, and asking for them.
 */
public class PermissionUtils {

    /** perm is one of the manifest's uses-permission entries. */
    public static boolean hasRequestedPermission(Context context, String perm) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(perm);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPhoneStateRequested(Context context) {
        return hasRequestedPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static boolean hasCallLogRequested(Context context) {
        return hasRequestedPermission(context, Manifest.permission.READ_CALL_LOG);
    }

    public static boolean isGranted(Context context, String perm) {
        return ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasFineLocation(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasCoarseLocation(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Fine or coarse location while the app is in use. */
    public static boolean hasForegroundLocation(Context context) {
        return hasFineLocation(context) || hasCoarseLocation(context);
    }

    /** Location all the time; before Android 10 the foreground grant covers it. */
    public static boolean hasBackgroundLocation(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return isGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        return hasForegroundLocation(context);
    }

    /** Precise location all the time, as monitoring needs. */
    public static boolean hasAllLocation(Context context) {
        return hasFineLocation(context) && hasBackgroundLocation(context);
    }

    /**
     * Usage access from App ops. When the user never chose (MODE_DEFAULT), checkPermission says
     * whether the PACKAGE_USAGE_STATS grant decides; without it the answer is false.
     */
    public static boolean hasUsageStatsAccess(Context context, boolean checkPermission) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName());
        if (mode == AppOpsManager.MODE_DEFAULT) {
            return checkPermission && isGranted(context, Manifest.permission.PACKAGE_USAGE_STATS);
        }
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isUsageAccessSettingsAvailable(Context context) {
        return DeviceUtils.isIntentResolvable(context, new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    /** Phone state, with phone numbers too from Android 8 when the manifest asks for them. */
    public static void requestPhoneStatePermissions(Activity activity, int requestCode) {
        List<String> perms = new ArrayList<>();
        perms.add(Manifest.permission.READ_PHONE_STATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && hasRequestedPermission(activity, Manifest.permission.READ_PHONE_NUMBERS)) {
            perms.add(Manifest.permission.READ_PHONE_NUMBERS);
        }
        ActivityCompat.requestPermissions(activity, perms.toArray(new String[0]), requestCode);
    }

    /**
     * Fine and coarse location first. Android 10 asks for background location in the same
     * request; from Android 11 it has to be asked for alone, once fine location is granted.
     */
    public static void requestLocationPermissions(Activity activity, int requestCode) {
        String[] perms;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && hasFineLocation(activity)) {
            perms = new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        } else {
            perms = new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        ActivityCompat.requestPermissions(activity, perms, requestCode);
    }
}
