package app.device2;

import android.content.Context;
import android.os.Build;

import app.api.ApiClient;
import app.api.ApiException;
import app.data.Member;
import app.mdm.MdmCredentials;
import app.util.AppPreferences;
import app.util.SystemInfo;
import app.util.PreferenceStore;

import org.json.JSONObject;

/**
 * Accounts and device enrolment: the backend calls, and the local state they leave in the
 * preferences.
 */
public class EnrollmentManager {

    /** Signs in and keeps the session, the account's e-mail and its password. */
    public static void signIn(Context context, String email, String password) throws ApiException {
        login(context, email, password);
        AppPreferences.setAccountEmail(context, email);
        AppPreferences.setPassword(context, password);
    }

    /**
     * Signs in and keeps the session. Without a password it only asks for the account: errorCode
     * 5 when it exists, 7 when not.
     */
    public static void login(Context context, String email, String password) throws ApiException {
        ApiClient.keepSession(context, ApiClient.getInstance(context).call("account/login",
                "email", email, "password", password));
    }

    /** Creates the parent's account and signs in to it. */
    public static void signUpAdmin(Context context, String name, String email, String password, boolean termsAccepted) throws ApiException {
        ApiClient.keepSession(context, ApiClient.getInstance(context).call("account/signup",
                "name", name, "email", email, "password", password, "termsAccepted", termsAccepted));
        AppPreferences.setAccountEmail(context, email);
        AppPreferences.setPassword(context, password);
    }

    /** Signs in with the code of the account's activation link (sign-in by SSO). */
    public static void resetPassword(Context context, String email, String code) throws ApiException {
        ApiClient.keepSession(context, ApiClient.getInstance(context).call("account/reset-password",
                "email", email, "code", code));
        AppPreferences.setAccountEmail(context, email);
    }

    /** The account's member (child) with that username; the server adds it when there is none. */
    public static Member getMemberByUsername(Context context, String username) throws ApiException {
        JSONObject row = ApiClient.getInstance(context).call("members/by-username", "Username", username);
        Member member = new Member();
        member.id = row.optLong("Id");
        member.name = row.optString("Name");
        return member;
    }

    /**
     * Links this device to the member and keeps it as this device. Past the account's device limit
     * the server refuses with detailCode 714.
     */
    public static void addDevice(Context context, Member member, MdmCredentials<String, String, String, String> mdm) throws ApiException {
        JSONObject row = ApiClient.getInstance(context).call("devices/add", "MemberId", member.id,
                "DeviceIdentifier", AppPreferences.getNewDeviceIdentifier(context), "Name", Build.MODEL, "Brand", Build.BRAND,
                "OS", "Android " + Build.VERSION.RELEASE, "UserAgentPlatform", "Android",
                "UserAgentVersion", SystemInfo.getAppVersion(context),
                "ExternalId", mdm != null ? mdm.externalId : null);
        AppPreferences.setDevice(context, ApiClient.toDevice(context, row));
    }

    /** This device now belongs to a member: set up, it runs supervised (mode 1) and syncs from scratch. */
    public static void initializeAccount(Context context) {
        AppPreferences.setConfigured(context, true);
        AppPreferences.setRunningMode(context, 1);
        AppPreferences.setInitialSyncDone(context, false);
        AppPreferences.setMandatorySyncDone(context, false);
    }

    /** The session is gone while the device was still linked: drop the link and this device. */
    public static void handleUnlinkedDevice(Context context) {
        AppPreferences.setAccessToken(context, "");
        AppPreferences.setRefreshToken(context, "");
        AppPreferences.setDeviceLinked(context, false);
        AppPreferences.setDevice(context, null);
    }

    public static boolean isEnrolledFromVpn(Context context) {
        return (Boolean) PreferenceStore.getValue(context, "enrolledFromVPN", "", Boolean.FALSE);
    }

    /** Set when a managed configuration (MDM) linked the device. */
    public static boolean isInstalledFromMdm(Context context) {
        return (Boolean) PreferenceStore.getValue(context, "installedFromMDM", "", Boolean.FALSE);
    }
}
