package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.VpnService;

/**
 * The state of every permission the supervised device needs, as the permission list and the
 * Flutter permission screens show it. evaluatePermissions reads it from the system again.
 */
public class PermissionStatus {

    public static PermissionStatus instance;

    public final Context context;
    public boolean accessibilityEnabled;
    public boolean phoneReady;
    public boolean usageAccessGranted;
    public boolean vpnPrepared;
    public boolean adminActive;
    /** The manifest asks for the call log / the contacts. */
    public boolean callLogPermitted;
    public boolean contactsPermitted;
    public boolean callLogAndContactsGranted;
    public boolean callLogGranted;
    public boolean contactsGranted;

    public static PermissionStatus getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionStatus(context.getApplicationContext());
        }
        return instance;
    }

    public static void checkPermissions(Activity activity) {
        getInstance(activity).evaluatePermissions(false, false);
    }

    public PermissionStatus(Context context) {
        this.context = context;
        evaluatePermissions(false, false);
    }

    /**
     * vpnGranted and adminGranted count a VPN or device admin request that has just come back
     * granted, before the system reports it.
     */
    public void evaluatePermissions(boolean vpnGranted, boolean adminGranted) {
        accessibilityEnabled = DeviceUtils.isAccessibilityServiceEnabled(context);
        phoneReady = PermissionUtils.isGranted(context, Manifest.permission.READ_PHONE_STATE);
        usageAccessGranted = PermissionUtils.hasUsageStatsAccess(context, true);
        vpnPrepared = vpnGranted || VpnService.prepare(context) == null;
        adminActive = adminGranted || DeviceUtils.isDeviceAdminActive(context);
        callLogPermitted = PermissionUtils.hasCallLogRequested(context);
        contactsPermitted = PermissionUtils.hasRequestedPermission(context, Manifest.permission.READ_CONTACTS);
        callLogGranted = PermissionUtils.isGranted(context, Manifest.permission.READ_CALL_LOG);
        contactsGranted = PermissionUtils.isGranted(context, Manifest.permission.READ_CONTACTS);
        callLogAndContactsGranted = callLogGranted && contactsGranted;
    }

    public boolean isLocationEnabled() {
        return PermissionUtils.hasAllLocation(context);
    }

    /** Reads the state again; true when every permission the app asks for is granted. */
    public boolean refresh() {
        evaluatePermissions(false, false);
        return accessibilityEnabled
                && (phoneReady || !PermissionUtils.isPhoneStateRequested(context))
                && (usageAccessGranted || !PermissionUtils.isUsageAccessSettingsAvailable(context))
                && vpnPrepared && adminActive && isLocationEnabled()
                && (callLogGranted || !callLogPermitted)
                && (contactsGranted || !contactsPermitted);
    }
}
