package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.data.AccountLimits;
import app.device.SessionState;
import app.json.JsonSerializer;

/**
 * The app's settings in the preferences file "com.sollator", one key per value. The device and
 * the plan limits are kept as JSON of their public fields.
 */
public class AppPreferences {

    private static final String SETUP_USER_STEP = "setupUserStep";
    private static final String PASSWORD = "password";
    private static final String ACCOUNT_EMAIL = "accountEmail";
    private static final String DEVICE = "device";
    private static final String RUNNING_MODE = "runningMode";
    private static final String ORDER_LIMITS = "orderLimits";
    private static final String NEW_DEVICE_IDENTIFIER = "newDeviceIdentifier";
    private static final String DEVICE_TOKEN = "deviceToken";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String REFRESH_TOKEN = "refreshToken";
    private static final String DEVICE_LINKED = "deviceLinked";
    private static final String GLOBAL_PERMISSIONS_ACCEPTED = "globalPermissionsAccepted";
    private static final String CONFIGURED = "configured";
    private static final String INITIAL_SYNC_DONE = "initialSyncDone";
    private static final String MANDATORY_SYNC_DONE = "mandatorySyncDone";
    private static final String LAST_TIME_SYNCHRONIZATION_DATE = "lastTimeSynchronizationDate";
    private static final String LAST_LOCKER_VIEW_UNLOCK_DATE = "lastLockerViewUnlockDate";
    private static final String APPLICATION_LIST_HELP_DISPLAYED = "applicationlisthelpdisplayed";
    private static final String APP_VERSION = "appVersion";

    private static SharedPreferences preferences(Context context) {
        return PreferenceStore.preferences(context);
    }

    /**
     * 5 once the setup is finished.
     */
    public static int getSetupUserStep(Context context) {
        return preferences(context).getInt(SETUP_USER_STEP, 0);
    }

    public static void setSetupUserStep(Context context, int step) {
        preferences(context).edit().putInt(SETUP_USER_STEP, step).apply();
    }

    public static String getPassword(Context context) {
        return preferences(context).getString(PASSWORD, "");
    }

    public static void setPassword(Context context, String password) {
        preferences(context).edit().putString(PASSWORD, password).apply();
    }

    /**
     * The signed-in account's e-mail address, "" when there is none.
     */
    public static String getAccountEmail(Context context) {
        return preferences(context).getString(ACCOUNT_EMAIL, "");
    }

    public static void setAccountEmail(Context context, String email) {
        preferences(context).edit().putString(ACCOUNT_EMAIL, email).apply();
    }

    /**
     * This device's record as last stored, or null.
     */
    public static SessionState getDevice(Context context) {
        String json = preferences(context).getString(DEVICE, null);
        return json == null ? null : new JsonSerializer().deserialize(json, SessionState.class);
    }

    /**
     * null forgets the device.
     */
    public static void setDevice(Context context, SessionState device) {
        String json = device == null ? null : new JsonSerializer().toJsonObject(device).toString();
        preferences(context).edit().putString(DEVICE, json).apply();
    }

    /**
     * 1 on a supervised (member) device, 2 on a parent (admin) device, 0 before setup.
     */
    public static int getRunningMode(Context context) {
        return preferences(context).getInt(RUNNING_MODE, 0);
    }

    public static void setRunningMode(Context context, int mode) {
        preferences(context).edit().putInt(RUNNING_MODE, mode).apply();
    }

    /**
     * The plan limits; without a stored plan every limit is zero.
     */
    public static AccountLimits getOrderLimits(Context context) {
        String json = preferences(context).getString(ORDER_LIMITS, null);
        return json == null ? new AccountLimits() : new JsonSerializer().deserialize(json, AccountLimits.class);
    }

    /**
     * Stores the plan limits, JSON of AccountLimits' fields; true when they differ from the stored ones.
     */
    public static boolean setOrderLimits(Context context, String json) {
        if (json.equals(preferences(context).getString(ORDER_LIMITS, null))) {
            return false;
        }
        preferences(context).edit().putString(ORDER_LIMITS, json).apply();
        return true;
    }

    /**
     * The DeviceIdentifier of this device, "" until one is stored.
     */
    public static String getNewDeviceIdentifier(Context context) {
        return preferences(context).getString(NEW_DEVICE_IDENTIFIER, "");
    }

    /**
     * The push token of this device, or null.
     */
    public static String getDeviceToken(Context context) {
        return preferences(context).getString(DEVICE_TOKEN, null);
    }

    public static void setDeviceToken(Context context, String token) {
        preferences(context).edit().putString(DEVICE_TOKEN, token).apply();
    }

    /**
     * "" when signed out, never null.
     */
    public static String getAccessToken(Context context) {
        return preferences(context).getString(ACCESS_TOKEN, "");
    }

    public static void setAccessToken(Context context, String token) {
        preferences(context).edit().putString(ACCESS_TOKEN, token).apply();
    }

    public static void setRefreshToken(Context context, String token) {
        preferences(context).edit().putString(REFRESH_TOKEN, token).apply();
    }

    public static boolean isDeviceLinked(Context context) {
        return preferences(context).getBoolean(DEVICE_LINKED, false);
    }

    public static void setDeviceLinked(Context context, boolean linked) {
        preferences(context).edit().putBoolean(DEVICE_LINKED, linked).apply();
    }

    public static boolean getGlobalPermissionsAccepted(Context context) {
        return preferences(context).getBoolean(GLOBAL_PERMISSIONS_ACCEPTED, false);
    }

    public static void setGlobalPermissionsAccepted(Context context, boolean accepted) {
        preferences(context).edit().putBoolean(GLOBAL_PERMISSIONS_ACCEPTED, accepted).apply();
    }

    /**
     * True once an account is set up on this device.
     */
    public static boolean isConfigured(Context context) {
        return preferences(context).getBoolean(CONFIGURED, false);
    }

    public static void setConfigured(Context context, boolean configured) {
        preferences(context).edit().putBoolean(CONFIGURED, configured).apply();
    }

    public static boolean isInitialSyncDone(Context context) {
        return preferences(context).getBoolean(INITIAL_SYNC_DONE, false);
    }

    public static void setInitialSyncDone(Context context, boolean done) {
        preferences(context).edit().putBoolean(INITIAL_SYNC_DONE, done).apply();
    }

    public static boolean isMandatorySyncDone(Context context) {
        return preferences(context).getBoolean(MANDATORY_SYNC_DONE, false);
    }

    public static void setMandatorySyncDone(Context context, boolean done) {
        preferences(context).edit().putBoolean(MANDATORY_SYNC_DONE, done).apply();
    }

    /**
     * The app version this device last reported, or null.
     */
    public static String getAppVersion(Context context) {
        return preferences(context).getString(APP_VERSION, null);
    }

    public static void setAppVersion(Context context, String version) {
        preferences(context).edit().putString(APP_VERSION, version).apply();
    }

    public static void setLastTimeSynchronizationDate(Context context, long time) {
        preferences(context).edit().putLong(LAST_TIME_SYNCHRONIZATION_DATE, time).apply();
    }

    public static void setLastLockerViewUnlockDate(Context context, long time) {
        preferences(context).edit().putLong(LAST_LOCKER_VIEW_UNLOCK_DATE, time).apply();
    }

    public static void setApplicationListHelpDisplayed(Context context, boolean displayed) {
        preferences(context).edit().putBoolean(APPLICATION_LIST_HELP_DISPLAYED, displayed).apply();
    }
}
