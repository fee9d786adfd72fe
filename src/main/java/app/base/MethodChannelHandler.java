/*
 * Answers Flutter method-channel calls for the notification screens and for the setup, sign-in,
 * permission and splash flow, acting on the activity given at construction. The caseId fixed at
 * construction picks one of five groups of method names, and onMethodCall dispatches first on that
 * id and then on the method name. The notification groups read or delete through a new
 * NotificationRepository per call and send lists back as JSON text built by the activity. The
 * remaining group either replies at once or stores the Result in the activity's pendingResult and
 * starts a system screen, a permission request or a background task; on several of those paths
 * this method sends no reply itself. State shared between calls lives on the activity:
 * pendingResult, enrollError, aliasLoadTask, networkLocationEvent, settingsStore and the enrolling
 * flag, which leaveSplashScreen clears after routing.
 */
package app.base;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Build;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sollator.activity.Permission;
import com.sollator.activity.GaldaliaFlutterActivity;
import com.sollator.activity.SetupMemberActivity;
import com.sollator.service.SynchronizerService;
import com.galdalia.security.R;

import app.compat.AutoRevokeIntents;
import app.config.ConnectivityInfo;
import app.crash.CrashReporter;
import app.crashlytics.DeviceStatusProvider;
import app.data.Member;
import app.db.DataStore;
import app.device.SessionState;
import app.device2.EnrollmentManager;
import app.device2.SyncHelper;
import app.json.JsonSerializer;
import app.loader.ConfigLoadTask;
import app.location.NetworkLocationEvent;
import app.message.NotificationItem;
import app.notification.NotificationRepository;
import app.restrictions2.ManagedConfigManager;
import app.rules.LockRules;
import app.util.AnalyticsLogger;
import app.util.AppPreferences;
import app.util.ConnectionCheckTask;
import app.util.DeviceUtils;
import app.util.PermissionStatus;
import app.util.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * Both fields are final, so a handler stays bound to one activity and one group of method names
 * for its lifetime; several handlers with different caseId values can share the same activity.
 */
public final class MethodChannelHandler
        implements MethodChannel.MethodCallHandler {
    /**
     * Chooses the group of names onMethodCall answers: 0, 1, 2 and 3 are the notification groups,
     * and any other value selects the setup and permission group.
     */
    public final int caseId;
    /**
     * Every branch works through this activity, which supplies the context, the JSON conversion
     * for notifications and the fields that carry state from one call to the next.
     */
    public final GaldaliaFlutterActivity activity;

    public MethodChannelHandler(GaldaliaFlutterActivity activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    /**
     * Each group ends in notImplemented for names it does not know, so a name sent to a handler of
     * the wrong group gets no other effect. Names are compared exactly, except in case 1, which
     * first filters on the get prefix.
     */
    @Override
    public final void onMethodCall(final MethodCall call, final MethodChannel.Result res) {
        // Starts true and is reused by three operations: makeLogin clears it on a failed check,
        // showPermissionsWizardPage overwrites it with the rule result, and
        // arePermissionsAvailable returns it as its default answer.
        boolean proceed = true;

        int mode = this.caseId;
        switch (mode) {
            case 0: {
                String operation = call.method;
                if (operation.equals("deleteNotification")) {
                    Integer id = call.argument("id");
                    Boolean archivableArg = call.argument("archivable");
                    NotificationRepository repository = new NotificationRepository(activity);
                    // The archivable flag picks the store: true deletes from deletionStore, false
                    // from categoryStore. The Integer id from the channel is widened to long
                    // before either delete.
                    boolean archivable = archivableArg.booleanValue();
                    long notificationId = id.longValue();
                    if (archivable) {
                        repository.deletionStore.delete(notificationId);
                    } else {
                        repository.categoryStore.delete(notificationId);
                    }
                    res.success(null);
                } else {
                    if (operation.equals("deleteNotificationsByType")) {
                        String type = call.argument("type");
                        // Hands the type straight to deleteByType and replies null, in the same
                        // way as the single delete.
                        new NotificationRepository(activity).deleteByType(type);
                        res.success(null);
                    } else {
                        res.notImplemented();
                    }
                }
                return;
            }
            case 1: {
                String operation = call.method;
                // Names without the get prefix reply notImplemented without creating a repository.
                if (operation.startsWith("get")) {
                    NotificationRepository repository = new NotificationRepository(activity);
                    List<NotificationItem> items = new ArrayList<>();
                    // flag stays true only when one of the five names below matched; otherwise
                    // items remains the empty list and is never sent.
                    boolean flag = true;
                    if (operation.equals("getNetworkNotifications")) {
                        ArrayList<String> categories = new ArrayList<>();
                        categories.add("Security:Network");
                        items = repository.getNotificationsForCategories(categories);
                    } else if (operation.equals("getApplicationNotifications")) {
                        ArrayList<String> categories = new ArrayList<>();
                        categories.add("Security:Apps");
                        items = repository.getNotificationsForCategories(categories);
                    } else if (operation.equals("getConfigurationNotifications")) {
                        ArrayList<String> categories = new ArrayList<>();
                        categories.add("Security:Configuration");
                        items = repository.getNotificationsForCategories(categories);
                    } else if (operation.equals("getDeviceNotifications")) {
                        ArrayList<String> categories = new ArrayList<>();
                        categories.add("Security:Device");
                        items = repository.getNotificationsForCategories(categories);
                    } else if (operation.equals("getUsageNotifications")) {
                        // Usage combines three categories into one query, so for example a roaming
                        // and a data notification come back in the same JSON list.
                        ArrayList<String> categories = new ArrayList<>();
                        categories.add("Usage:Roaming");
                        categories.add("Usage:Data");
                        categories.add("Usage:Network");
                        items = repository.getNotificationsForCategories(categories);
                    } else {
                        flag = false;
                    }
                    if (flag) {
                        // The list is converted to a JSON string by the activity, so the Dart side
                        // receives text rather than a structured list.
                        String json = activity.toNotificationJson(items);
                        res.success(json);
                    } else {
                        res.notImplemented();
                    }
                } else {
                    res.notImplemented();
                }
                return;
            }
            case 2: {
                String operation = call.method;
                if (operation.equals("getNotificationForCategory")) {
                    NotificationRepository repository = new NotificationRepository(activity);
                    // The argument is passed as the category list without checks, so the caller
                    // can ask for any combination, unlike the fixed groups of case 1.
                    List list = call.argument("category");
                    String json = activity.toNotificationJson(repository.getNotificationsForCategories(list));
                    res.success(json);
                } else {
                    res.notImplemented();
                }
                return;
            }
            case 3: {
                String operation = call.method;
                if (operation.equals("getGroupNotifications")) {
                    NotificationRepository repository = new NotificationRepository(activity);
                    String key = call.argument("key");
                    // Looks notifications up by the type key rather than by category and replies
                    // in the same JSON form.
                    String jsonString = activity.toNotificationJson(repository.getNotificationsForType(key));
                    res.success(jsonString);
                } else {
                    res.notImplemented();
                }
                return;
            }
            default: {
                String operation = call.method;
                if (operation.equals("showSettings")) {
                    ArrayList settings = new ArrayList<>();
                    ArrayList reply = null;
                    // With no deviceId the reply is null and the activity stays open.
                    Long deviceId = activity.deviceId;
                    if (deviceId != null) {
                        Member account = DataStore.getMemberByDeviceId(deviceId, activity);
                        SessionState device = DataStore.getDevice(activity, activity.deviceId);
                        // All four conditions must hold to fill the list; if any fails, the
                        // activity finishes and the reply is still null.
                        if (account != null && device != null && account.deletedAt == null && device.model == null) {
                            // The reply is positional, six entries in this order: account name,
                            // device token, locale, the date parsed from device.device and
                            // formatted with the pattern dd MMM yyyy, region and email.
                            settings.add(account.name);
                            settings.add(device.token);
                            settings.add(device.locale);
                            settings.add(DeviceUtils.formatLocalDate(
                                    DeviceUtils.parseLocalDateTime(device.device),
                                    "dd MMM yyyy"));
                            settings.add(device.region);
                            settings.add(account.email);
                            reply = settings;
                        } else {
                            activity.finish();
                        }
                    }
                    res.success(reply);
                } else if (operation.equals("updatePermission")) {
                    ArrayList items = new ArrayList<>();
                    int sdk = Build.VERSION.SDK_INT;
                    // The accessibility entry is offered only when device admin is not active;
                    // below API 21 the admin check is skipped and counts as inactive.
                    int deviceAdminEnabled = sdk >= 21 && DeviceUtils.isDeviceAdminActive(activity) ? 1 : 0;
                    // A null managed configuration means every showX check below passes.
                    ConnectivityInfo managedConf = new DeviceStatusProvider(activity, 16).loadManagedConfiguration();
                    if (deviceAdminEnabled == 0) {
                        String accessibilityText = activity.getString(R.string.accessibility_permission_security_desc);
                        items.add(new Permission(accessibilityText, 12, activity.permissionStatus.accessibilityEnabled, 0));
                    }
                    // The phone state entry needs the configuration to allow it,
                    // hasRequestedPermission true for READ_PHONE_STATE, and API 23 or later.
                    if ((managedConf == null || managedConf.showPhoneStatePermission)
                            && PermissionUtils.hasRequestedPermission(activity, "android.permission.READ_PHONE_STATE")
                            && sdk >= 23
                            && (PermissionUtils.hasRequestedPermission(activity, "android.permission.READ_PHONE_STATE")
                            || PermissionUtils.hasRequestedPermission(activity, "android.permission.READ_PHONE_NUMBERS"))) {
                        items.add(new Permission(activity.getString(R.string.read_phone_state_permission_security_desc), 13, activity.permissionStatus.phoneReady, 1));
                    }
                    if ((managedConf == null || managedConf.showUsageAccessPermission)
                            && PermissionUtils.isUsageAccessSettingsAvailable(activity)) {
                        items.add(new Permission(activity.getString(R.string.usage_access_permission_security_desc), 14, activity.permissionStatus.usageAccessGranted, 2));
                    }
                    // The VPN entry appears only for installs not made through MDM on API 21 or
                    // later.
                    if (!EnrollmentManager.isInstalledFromMdm(activity) && sdk >= 21) {
                        items.add(new Permission(activity.getString(R.string.vpn_permission_security_desc), 15, activity.permissionStatus.vpnPrepared, 3));
                    }
                    if (managedConf == null || managedConf.showLocationPermission) {
                        items.add(new Permission(activity.getString(R.string.location_permission_security_desc), 16, activity.permissionStatus.isLocationEnabled(), 4));
                    }
                    // From API 23 a single entry covers call log and contacts. Its label follows
                    // which of the two is permitted and its granted flag matches that label; all
                    // three variants use code 18 and index 6.
                    if (sdk >= 23) {
                        PermissionStatus permissionStatus = activity.permissionStatus;
                        boolean contactsPermitted = permissionStatus.contactsPermitted;
                        if (contactsPermitted || permissionStatus.callLogPermitted) {
                            boolean callLogPermitted = permissionStatus.callLogPermitted;
                            if (callLogPermitted && contactsPermitted) {
                                items.add(new Permission(activity.getString(R.string.call_log_and_contacts), 18, activity.permissionStatus.callLogAndContactsGranted, 6));
                            } else if (callLogPermitted) {
                                items.add(new Permission(activity.getString(R.string.call_log_permission_security_desc), 18, activity.permissionStatus.callLogGranted, 6));
                            } else {
                                items.add(new Permission(activity.getString(R.string.contacts_permission_desc), 18, activity.permissionStatus.contactsGranted, 6));
                            }
                        }
                    }
                    // The device admin entry is added last although its index is 5, so list order
                    // is not index order. Example: on API 30, not from MDM, admin inactive, no
                    // managed configuration, phone state requested, usage settings available and
                    // only contacts permitted, the indexes come out as 0, 1, 2, 3, 4, 6, 5.
                    if (!EnrollmentManager.isInstalledFromMdm(activity)) {
                        items.add(new Permission(activity.getString(R.string.device_admin_permission_security_desc), 17, activity.permissionStatus.adminActive, 5));
                    }
                    // The whole list goes back as one JSON string.
                    String value = new JsonSerializer().toJson(items);
                    res.success(value);
                } else if (operation.equals("getPermissionStatus")) {
                    ArrayList statuses = new ArrayList<>();
                    // Called before the fields are read, so any update it makes to them is part of
                    // the reply.
                    activity.permissionStatus.evaluatePermissions(false, false);
                    // The six booleans are positional. They follow the last Permission argument of
                    // updatePermission, 0 through 5: accessibility, phone state, usage access,
                    // VPN, location, device admin. Index 6, call log and contacts, has no slot
                    // here.
                    statuses.add(Boolean.valueOf(activity.permissionStatus.accessibilityEnabled));
                    statuses.add(Boolean.valueOf(activity.permissionStatus.phoneReady));
                    statuses.add(Boolean.valueOf(activity.permissionStatus.usageAccessGranted));
                    statuses.add(Boolean.valueOf(activity.permissionStatus.vpnPrepared));
                    statuses.add(Boolean.valueOf(activity.permissionStatus.isLocationEnabled()));
                    statuses.add(Boolean.valueOf(activity.permissionStatus.adminActive));
                    res.success(statuses);
                } else if (operation.equals("allowAccessibilityPermission")) {
                    // Sends the Accessibility command through the activity, then opens the system
                    // accessibility settings with request code 5; nothing is answered here.
                    activity.sendServiceCommand("Accessibility");
                    activity.startActivityForResult(new Intent("android.settings.ACCESSIBILITY_SETTINGS"), 5);
                } else if (operation.equals("allowReadPhoneStatePermission")) {
                    // res is kept on the activity while the permission request with code 9 is
                    // open; this branch does not answer.
                    activity.pendingResult = res;
                    PermissionUtils.requestPhoneStatePermissions(activity, 9);
                } else if (operation.equals("allowAppsWithUsageAccessPermission")) {
                    activity.pendingResult = res;
                    // Same pattern as the accessibility branch, with the AppUsage command and
                    // request code 3, plus res kept in pendingResult.
                    activity.sendServiceCommand("AppUsage");
                    activity.startActivityForResult(new Intent("android.settings.USAGE_ACCESS_SETTINGS"), 3);
                } else if (operation.equals("allowVPNPermission")) {
                    try {
                        activity.pendingResult = res;
                        // VpnService.prepare returns null when the app is already prepared; the
                        // branch then calls onActivityResult directly with request 6 and
                        // RESULT_OK, so the same result handling runs as after the system dialog.
                        Intent vpnIntent = VpnService.prepare(activity);
                        if (vpnIntent != null) {
                            activity.startActivityForResult(vpnIntent, 6);
                        } else {
                            activity.onActivityResult(6, Activity.RESULT_OK, null);
                        }
                    } catch (Throwable error) {
                        // If preparing throws, the result path runs with result code 0, which is
                        // Activity.RESULT_CANCELED, and the caller is also answered false here.
                        activity.onActivityResult(6, 0, null);
                        res.success(Boolean.FALSE);
                    }
                } else if (operation.equals("allowLocationPermission")) {
                    activity.pendingResult = res;
                    // Request code 7 is shared with allowBackgroundLocationPermission and
                    // askForFineLocation.
                    PermissionUtils.requestLocationPermissions(activity, 7);
                } else if (operation.equals("allowDeviceAdminPermission")) {
                    activity.pendingResult = res;
                    // Asks the system to activate the admin component held by SetupMemberActivity,
                    // showing the explanation string; the outcome returns under request code 1.
                    Intent adminAllow = new Intent("android.app.action.ADD_DEVICE_ADMIN");
                    adminAllow.putExtra("android.app.extra.DEVICE_ADMIN", SetupMemberActivity.deviceAdminComponent);
                    adminAllow.putExtra("android.app.extra.ADD_EXPLANATION",
                            activity.getResources().getString(R.string.device_admin_activation_explanation_description));
                    activity.startActivityForResult(adminAllow, 1);
                } else if (operation.equals("makeLogin")) {
                    activity.pendingResult = res;
                    String username = call.argument("email");
                    String password = call.argument("password");

                    // Checks run in this order and stop at the first failure: empty email 1207,
                    // empty password 1208, password under 8 characters 1206, bad email format
                    // 1209. Example: email abc with password 1234 fails on length with 1206 before
                    // the format check is reached; an 8-character password passes the length
                    // check.
                    if (username.isEmpty()) {
                        activity.pendingResult.error("1207", activity.getString(R.string.error_email_required), null);
                        proceed = false;
                    } else if (password.isEmpty()) {
                        activity.pendingResult.error("1208", activity.getString(R.string.error_password_required), null);
                        proceed = false;
                    } else if (password.length() < 8) {
                        activity.pendingResult.error("1206", activity.getString(R.string.error_password_length), null);
                        proceed = false;
                    } else if (!DeviceUtils.isValidEmail(username)) {
                        activity.pendingResult.error("1209", activity.getString(R.string.error_email_format), null);
                        proceed = false;
                    }
                    if (proceed) {
                        // Only when every check passed is the login task started on the thread
                        // pool; it is an inner class of the activity and receives res to answer
                        // with.
                        activity.new LoginTask(username, password, activity, res).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                } else if (operation.equals("makeEnroll")) {
                    activity.pendingResult = res;
                    // The enrollment page opens only if some app can handle the view intent;
                    // otherwise nothing starts and no reply is sent.
                    Intent enrollIntent = DeviceUtils.createViewIntent(Uri.parse("https://dashboard.vendor.example/enrollment/?activate"));
                    if (DeviceUtils.isIntentResolvable(activity, enrollIntent)) {
                        activity.startActivity(enrollIntent);
                    }
                } else if (operation.equals("setBlueSystemUI")) {
                    // System bar colours change only on API 26 and later: the status bar becomes
                    // transparent (0) and the navigation bar gets a fixed colour.
                    if (Build.VERSION.SDK_INT >= 26) {
                        activity.getWindow().setStatusBarColor(0);
                        activity.getWindow().setNavigationBarColor(Color.parseColor("#ff01b1c0"));
                    }
                } else if (operation.equals("getSignInException")) {
                    // The stored sign-in error is handed out once: the field is cleared after
                    // sending, so a second call replies null.
                    HashMap error = activity.enrollError;
                    if (error != null) {
                        res.success(error);
                        activity.enrollError = null;
                    } else {
                        res.success(null);
                    }
                } else if (operation.equals("clearCachedException")) {
                    // Drops the stored error without sending it and without answering the call.
                    if (activity.enrollError != null) {
                        activity.enrollError = null;
                    }
                } else if (operation.equals("setScanSystemUI")) {
                    // Same as setBlueSystemUI with a different navigation bar colour.
                    if (Build.VERSION.SDK_INT >= 26) {
                        activity.getWindow().setStatusBarColor(0);
                        activity.getWindow().setNavigationBarColor(Color.parseColor("#ff04697b"));
                    }
                } else if (operation.equals("setAlias")) {
                    activity.pendingResult = res;
                    AsyncTask lastTask = activity.aliasLoadTask;
                    // A new load starts only when none exists or the previous one has FINISHED;
                    // while one is pending or running, this call does nothing. The task runs on
                    // the thread pool and this call does not wait for it.
                    if (lastTask == null || lastTask.getStatus() == AsyncTask.Status.FINISHED) {
                        // The activity fills two constructor arguments and the alias comes from
                        // the channel. The task is stored before it starts so the next setAlias
                        // call sees its status.
                        ConfigLoadTask task = new ConfigLoadTask(activity, activity, (String) call.argument("alias"), null);
                        activity.aliasLoadTask = task;
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    }
                } else if (operation.equals("consentApp")) {
                    // Records acceptance in the application preferences and starts a sync tagged
                    // 6; leaveSplashScreen later reads this flag to pick a route.
                    AppPreferences.setGlobalPermissionsAccepted(activity.getApplicationContext(), true);
                    SynchronizerService.startSync(activity, "6");
                    res.success(null);
                } else if (operation.equals("finishWizard")) {
                    // Step 5 is the value leaveSplashScreen tests first once a token exists;
                    // loadDeviceId runs only after the step is saved.
                    AppPreferences.setSetupUserStep(activity, 5);
                    activity.loadDeviceId();
                    res.success(Boolean.TRUE);
                } else if (operation.equals("logout")) {
                    activity.pendingResult = res;
                    // The check runs on the thread pool with the activity as listener and res kept
                    // in pendingResult; this branch sends no reply itself.
                    ConnectionCheckTask checkTask = new ConnectionCheckTask(activity, true);
                    checkTask.listener = activity;
                    checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else if (operation.equals("askForEnableLocalizationSetting")) {
                    activity.pendingResult = res;
                    NetworkLocationEvent networkEvent = activity.networkLocationEvent;
                    // With no pending event nothing happens. Otherwise its resolution starts with
                    // request code 15, and the event is cleared whether or not that start
                    // succeeded, so each event is used at most once.
                    if (networkEvent != null) {
                        try {
                            networkEvent.startResolution(activity, 15);
                        } catch (IntentSender.SendIntentException intentException) {
                            // the resolution could not be started; answer the caller now
                            res.success(Boolean.FALSE);
                        }
                        activity.networkLocationEvent = null;
                    }
                } else if (operation.equals("flutterException")) {
                    String message = call.argument("message");
                    String stackTrace = call.argument("stackTrace");
                    // The Dart stack trace text becomes the message of a new Throwable, whose own
                    // Java trace points at this line; the message argument only feeds the
                    // shouldReport check.
                    Throwable e = new Throwable(stackTrace);
                    if (CrashReporter.shouldReport(activity, message, true)) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                } else if (operation.equals("askLocationDialog")) {
                    activity.pendingResult = res;
                    // Checks are ordered and the first failing one answers with an error code and
                    // text: 1104 when permissionMissing is set, then per target the missing
                    // foreground, fine or background grant. When all pass, startMonitoring runs
                    // and this method sends no reply.
                    if (!PermissionUtils.hasAllLocation(activity)) {
                        if (activity.permissionMissing) {
                            // 1104 carries the fine-location text only when coarse is granted and
                            // fine is not; every other case gets the generic location text with
                            // the consent disclaimer.
                            if (!PermissionUtils.hasFineLocation(activity) && PermissionUtils.hasCoarseLocation(activity)) {
                                String warning = activity.getString(R.string.warning_permissions_not_activated_go_settings_fine_location);
                                res.error("1104", warning, null);
                            } else {
                                String warning = activity.getString(R.string.warning_permission_not_activated_go_settings_description_location_security)
                                        + "\n\n" + activity.getString(R.string.genergic_permission_consent_disclaimer);
                                res.error("1104", warning, null);
                            }
                        } else if (DeviceUtils.targetsAndroid12OrLater(activity)) {
                            if (!PermissionUtils.hasForegroundLocation(activity)) {
                                String message = activity.getString(R.string.permissions_activation_explanation_location_android12)
                                        + "\n\n" + activity.getString(R.string.genergic_permission_consent_disclaimer);
                                res.error("1100", message, null);
                            } else if (!PermissionUtils.hasFineLocation(activity)) {
                                String message = activity.getString(R.string.permissions_activation_explanation_location_enable_steps_android12);
                                res.error("1105", message, null);
                            } else if (!PermissionUtils.hasBackgroundLocation(activity)) {
                                String message = activity.getString(R.string.permissions_activation_explanation_location_enable_steps)
                                        .concat(new StringBuilder(" ")
                                        .append(activity.getString(R.string.permissions_activation_explanation_location_enable_steps_android_all_the_time))
                                        .toString());
                                res.error("1101", message, null);
                            } else {
                                activity.startMonitoring();
                            }
                        } else if (!PermissionUtils.hasForegroundLocation(activity)) {
                            String message = activity.getString(R.string.permissions_activation_explanation_location_security)
                                    + "\n\n"
                                    + activity.getString(R.string.permissions_activation_explanation_location_enable_steps)
                                    + "\n\n" + activity.getString(R.string.genergic_permission_consent_disclaimer);
                            res.error("1100", message, null);
                        } else if (!PermissionUtils.hasBackgroundLocation(activity)) {
                            String message = activity.getString(R.string.permissions_activation_explanation_location_enable_steps)
                                    .concat(new StringBuilder(" ")
                                    .append(activity.getString(R.string.permissions_activation_explanation_location_enable_steps_android_all_the_time))
                                    .toString());
                            res.error("1101", message, null);
                        } else if (!PermissionUtils.hasFineLocation(activity)) {
                            String message = activity.getString(R.string.permissions_activation_explanation_location_security)
                                    + "\n\n"
                                    + activity.getString(R.string.permissions_activation_explanation_location_enable_steps)
                                    + "\n\n" + activity.getString(R.string.genergic_permission_consent_disclaimer);
                            res.error("1100", message, null);
                        } else {
                            activity.startMonitoring();
                        }
                    } else if (activity.isSetupIncomplete()) {
                        String message = activity.getString(R.string.permissions_activation_explanation_auto_revoke);
                        res.error("1103", message, null);
                    } else {
                        activity.startMonitoring();
                    }
                } else if (operation.equals("askForAutoRevokePermission")) {
                    activity.pendingResult = res;
                    activity.sendServiceCommand("LocationModePermission");
                    // The auto-revoke screen opens only on API 23 and later, with request code 13;
                    // below that the command is sent but no screen opens.
                    if (Build.VERSION.SDK_INT >= 23) {
                        activity.startActivityForResult(AutoRevokeIntents.createManageIntent(activity, activity.getPackageName()), 13);
                    }
                } else if (operation.equals("allowBackgroundLocationPermission")) {
                    // locationSource is cleared before the request, unlike
                    // allowLocationPermission, which uses the same code 7 but leaves the field
                    // unchanged.
                    activity.locationSource = false;
                    activity.pendingResult = res;
                    activity.sendServiceCommand("LocationModePermission");
                    PermissionUtils.requestLocationPermissions(activity, 7);
                } else if (operation.equals("askForFineLocation")) {
                    // Same request as allowBackgroundLocationPermission, without sending the
                    // service command.
                    activity.locationSource = false;
                    activity.pendingResult = res;
                    PermissionUtils.requestLocationPermissions(activity, 7);
                } else if (operation.equals("gotoAppSettings")) {
                    activity.pendingResult = res;
                    // The user action is logged before the app settings screen opens with request
                    // code 4.
                    AnalyticsLogger.logUserAction("App Permissions Go To Settings");
                    DeviceUtils.openAppSettings(activity, 4);
                } else if (operation.equals("gotoForgotPassword")) {
                    // Opens only if some app can handle the view intent, and no reply is sent
                    // either way; the privacy policy branch below works the same.
                    Intent securityIntent = DeviceUtils.createViewIntent(Uri.parse("https://dashboard.vendor.example/account/reset-password"));
                    if (DeviceUtils.isIntentResolvable(activity, securityIntent)) {
                        activity.startActivity(securityIntent);
                    }
                } else if (operation.equals("showPrivacyPolicyWebsite")) {
                    Intent securityIntent = DeviceUtils.createViewIntent(Uri.parse("https://info.vendor.example/privacy-android"));
                    if (DeviceUtils.isIntentResolvable(activity, securityIntent)) {
                        activity.startActivity(securityIntent);
                    }
                } else if (operation.equals("isInstalledFromMDM")) {
                    Boolean installedFromMdm = EnrollmentManager.isInstalledFromMdm(activity);
                    res.success(installedFromMdm);
                } else if (operation.equals("showPermissionsWizardPage")) {
                    // res is kept on the activity and also answered at once with the rule result.
                    activity.pendingResult = res;
                    try {
                        // If evaluate throws, proceed stays true, so the page is shown.
                        proceed = new LockRules(activity.getApplicationContext(), 19).evaluate();
                    } catch (RuntimeException settingsException) {
                        // keep showing the page when the rules cannot be evaluated
                    }
                    Boolean showPage = proceed;
                    res.success(showPage);
                } else if (operation.equals("arePermissionsAvailable")) {
                    if (EnrollmentManager.isInstalledFromMdm(activity)) {
                        DeviceStatusProvider statusProvider = new DeviceStatusProvider(activity, 16);
                        // Permission checks run before the managed configuration is loaded. Only
                        // MDM installs consult that configuration; every other install answers
                        // true.
                        PermissionStatus.checkPermissions(activity);
                        ConnectivityInfo managedConf = statusProvider.loadManagedConfiguration();
                        // The ternary binds to the whole && chain. The answer is false only when a
                        // managed configuration exists, location and phone state are not missing,
                        // and usage access is not allowed. Otherwise it is proceed, still true
                        // here. Example: a config with both flags false and showUsageAccessPermission
                        // false gives false; a null config gives true.
                        Boolean available = managedConf != null && !managedConf.showLocationPermission && !managedConf.showPhoneStatePermission
                                && !managedConf.showUsageAccessPermission ? false : proceed;
                        res.success(available);
                    } else {
                        res.success(Boolean.TRUE);
                    }
                } else if (operation.equals("askForAutoRevokeAfterCloseIntent")) {
                    // True only when the launching intent has extras whose
                    // device_configuration_changed value is LocationModePermission, the string the
                    // auto-revoke and background-location branches pass to sendServiceCommand, and
                    // setup is still incomplete; missing extras give false.
                    if (activity.getIntent().getExtras() != null && "LocationModePermission".equals(activity.getIntent().getExtras()
                            .getString("device_configuration_changed")) && activity.isSetupIncomplete()) {
                        res.success(Boolean.TRUE);
                    } else {
                        res.success(Boolean.FALSE);
                    }
                } else if (operation.equals("checkMDMAuthenticationChanges")) {
                    // Only with device admin active on API 21 or later is the ManagedConfigManager
                    // instance stored on the activity, the activity added to its listeners and
                    // register called; no reply is sent in either case.
                    if (Build.VERSION.SDK_INT >= 21 && DeviceUtils.isDeviceAdminActive(activity)) {
                        (activity.settingsStore = ManagedConfigManager.getInstance(activity)).listeners.add(activity);
                        activity.settingsStore.register();
                    }
                } else if (operation.equals("leaveSplashScreen")) {
                    // When ensureDeviceIdentifier returns false, a connection check starts with
                    // the application context and the activity as listener, and this branch sends
                    // no reply.
                    if (!DeviceUtils.ensureDeviceIdentifier(activity)) {
                        ConnectionCheckTask task = new ConnectionCheckTask(activity.getApplicationContext(), true);
                        task.listener = activity;
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    } else {
                        // Analytics is set up and version upgrades are checked before any route is
                        // chosen.
                        AnalyticsLogger.analytics = FirebaseAnalytics.getInstance(activity);
                        SyncHelper.checkAppVersionUpgrades(activity);
                        int runningMode = AppPreferences.getRunningMode(activity);
                        boolean hasAccessToken = !AppPreferences.getAccessToken(activity).equalsIgnoreCase("");
                        int setupUserStep = AppPreferences.getSetupUserStep(activity);
                        // Each route below replies a number, but every route replies 6 instead
                        // while activity.enrolling is set. Without a token, a linked device is
                        // first handled as unlinked and the reply is 0.
                        if (!hasAccessToken) {
                            if (AppPreferences.isDeviceLinked(activity.getApplicationContext())) {
                                EnrollmentManager.handleUnlinkedDevice(activity.getApplicationContext());
                            }
                            if (!activity.enrolling) {
                                res.success(0);
                            } else {
                                res.success(6);
                            }
                        } else if (setupUserStep == 5) {
                            SynchronizerService.startSync(activity, "5");
                            if (runningMode == 1) {
                                if (!activity.enrolling) {
                                    res.success(4);
                                } else {
                                    res.success(6);
                                }
                            }
                        } else if (hasAccessToken) {
                            if (setupUserStep == 1) {
                                if (AppPreferences.isDeviceLinked(activity)) {
                                    if (!activity.enrolling) {
                                        res.success(2);
                                    } else {
                                        res.success(6);
                                    }
                                } else if (!activity.enrolling) {
                                    res.success(1);
                                } else {
                                    res.success(6);
                                }
                            } else if (AppPreferences.getGlobalPermissionsAccepted(activity)) {
                                if (setupUserStep == 5) {
                                    if (!activity.enrolling) {
                                        res.success(5);
                                    } else {
                                        res.success(6);
                                    }
                                } else if (!activity.enrolling) {
                                    res.success(3);
                                } else {
                                    res.success(6);
                                }
                            } else {
                                // Without accepted permissions the route depends on the lock rules
                                // and on whether enrollment came through VPN; savedStep stays
                                // false when evaluation throws.
                                LockRules lockRules = new LockRules(activity.getApplicationContext(), 19);
                                boolean enrolledFromVpn = EnrollmentManager.isEnrolledFromVpn(activity);
                                boolean savedStep = false;
                                try {
                                    savedStep = lockRules.evaluate();
                                } catch (RuntimeException runtimeException) {
                                    // treated as not evaluated
                                }
                                if (enrolledFromVpn) {
                                    // A VPN enrollment whose rules evaluate false skips the
                                    // wizard: it starts a sync tagged 6, stores the accessibility
                                    // and usage access states, saves step 5 and replies 4, so the
                                    // next start takes the step-5 branch.
                                    if (!savedStep) {
                                        SynchronizerService.startSync(activity, "6");
                                        activity.setAccessibilityEnabled(DeviceUtils.isAccessibilityServiceEnabled(activity));
                                        activity.setAppUsageEnabled(PermissionUtils.hasUsageStatsAccess(activity, true));
                                        AppPreferences.setSetupUserStep(activity, 5);
                                        if (!activity.enrolling) {
                                            res.success(4);
                                        } else {
                                            res.success(6);
                                        }
                                    } else if (AppPreferences.getGlobalPermissionsAccepted(activity)) {
                                        if (!activity.enrolling) {
                                            res.success(3);
                                        } else {
                                            res.success(6);
                                        }
                                    } else if (!activity.enrolling) {
                                        res.success(2);
                                    } else {
                                        res.success(6);
                                    }
                                } else if (!savedStep) {
                                    if (!activity.enrolling) {
                                        res.success(2);
                                    } else {
                                        res.success(6);
                                    }
                                } else if (!activity.enrolling) {
                                    res.success(3);
                                } else {
                                    res.success(6);
                                }
                            }
                        }
                    }
                    // Cleared after every route, including the connection-check path, so the 6
                    // reply applies to a single splash call.
                    activity.enrolling = false;
                } else {
                    res.notImplemented();
                }
                return;
            }
        }
    }
}
