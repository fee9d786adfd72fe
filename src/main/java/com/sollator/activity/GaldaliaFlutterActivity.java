package com.sollator.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.core.location.LocationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdalia.security.R;
import com.sollator.service.MonitorService;

import app.api.ApiException;
import app.base.MethodChannelHandler;
import app.crash.CrashReporter;
import app.data.Member;
import app.db.DataStore;
import app.device2.EnrollmentManager;
import app.device2.SyncHelper;
import app.loader.ConfigLoadTask;
import app.locale.LocaleApplier;
import app.localization.LocaleResolver;
import app.location.NetworkLocationEvent;
import app.message.NotificationItem;
import app.restrictions2.ManagedConfigManager;
import app.util.AppPreferences;
import app.util.ConnectionCheckTask;
import app.util.PermissionStatus;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's first screen: hosts the Flutter UI, which calls the native side over method channels,
 * one channel per method set of MethodChannelHandler.
 */
public class GaldaliaFlutterActivity extends FlutterActivity implements ConnectionCheckTask.ConnectionCheckListener,
        ManagedConfigManager.Listener, ConfigLoadTask.Callback {

    /** The channel of each MethodChannelHandler caseId: 0 to 3 the notification sets, 4 the default set. */
    public static final String[] CHANNELS = {
            "com.galdalia.security.flutter/notification_actions",
            "com.galdalia.security.flutter/notifications",
            "com.galdalia.security.flutter/notification_categories",
            "com.galdalia.security.flutter/notification_groups",
            "com.galdalia.security.flutter/main"};

    public static int defaultMode;

    /** This device's row in the local database; null until it is stored there. */
    public Long deviceId;
    /** What the sign-in screen shows next (route or error), handed out once by getSignInException. */
    public HashMap enrollError;
    /** An enrolment has ended: the next leaveSplashScreen answers 6. */
    public boolean enrolling;
    public PermissionStatus permissionStatus;
    /** Cleared by the background and fine location requests. */
    public boolean locationSource;
    /** Set while the device's location setting is off; askForEnableLocalizationSetting opens it. */
    public NetworkLocationEvent networkLocationEvent;
    /** The last setAlias load. */
    public AsyncTask aliasLoadTask;
    /** The call waiting for a system screen, a permission request or a task. */
    public MethodChannel.Result pendingResult;
    /** A location request was refused for good: only the app settings can grant it now. */
    public boolean permissionMissing;
    public ManagedConfigManager settingsStore;
    public LocaleApplier localeApplier;
    /** The setting key sendServiceCommand waits for. */
    public String awaitedKey;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        for (int caseId = 0; caseId < CHANNELS.length; caseId++) {
            new MethodChannel(messenger, CHANNELS[caseId]).setMethodCallHandler(new MethodChannelHandler(this, caseId));
        }
        localeApplier = new LocaleApplier(this, new LocaleResolver(messenger));
        localeApplier.applyConfiguration(getResources().getConfiguration());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionStatus = new PermissionStatus(this);
        loadDeviceId();
        LocalBroadcastManager.getInstance(this).registerReceiver(configurationReceiver,
                new IntentFilter("device_configuration_changed"));
        // SetupProfileActivity opens this screen with "alias": the enrolment goes on at the alias
        // entry.
        if ("alias".equals(getIntent().getAction())) {
            new EnrollTask(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        localeApplier.applyConfiguration(newConfig);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(configurationReceiver);
        super.onDestroy();
    }

    /** Answers the waiting call, once. */
    public void answer(Object value) {
        if (pendingResult != null) {
            MethodChannel.Result result = pendingResult;
            pendingResult = null;
            result.success(value);
        }
    }

    /**
     * Back from a system screen. VPN (6) and device admin (1) requests that came back granted count
     * before the system reports them. The waiting call gets whether the request was granted; after
     * a settings screen, which gives no result, it gets true. A refused VPN request is not answered
     * here: allowVPNPermission answers false when the request cannot start.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean granted = resultCode == Activity.RESULT_OK;
        permissionStatus.evaluatePermissions(requestCode == 6 && granted, requestCode == 1 && granted);
        if (granted || requestCode != 6) {
            answer(granted || requestCode != 1);
        }
    }

    /** Location (7) and phone state (9) requests: the waiting call gets whether all were granted. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int grant : grantResults) {
            granted &= grant == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode == 7) {
            permissionMissing = !granted && permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0]);
        }
        permissionStatus.evaluatePermissions(false, false);
        answer(granted);
    }

    /**
     * Auto-revoke (Android 11 and later) may still remove the app's permissions when it is unused:
     * the user has not turned it off yet.
     */
    public boolean isSetupIncomplete() {
        return Build.VERSION.SDK_INT >= 30 && !getPackageManager().isAutoRevokeWhitelisted();
    }

    public void loadDeviceId() {
        deviceId = DataStore.getDeviceIdByIdentifier(this, AppPreferences.getNewDeviceIdentifier(this));
    }

    /**
     * The user goes to the system screen for key ("Accessibility", "AppUsage",
     * "LocationModePermission"). When the device observers report that setting changed, this screen
     * comes back to the front with the key as extra "device_configuration_changed".
     */
    public void sendServiceCommand(String key) {
        awaitedKey = key;
    }

    public BroadcastReceiver configurationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String key = intent.getStringExtra("key");
            if (key != null && key.equals(awaitedKey)) {
                awaitedKey = null;
                startActivity(new Intent(context, GaldaliaFlutterActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .putExtra("device_configuration_changed", key));
            }
        }
    };

    /** Reports the accessibility service's state to the backend, as its observer does. */
    public void setAccessibilityEnabled(boolean enabled) {
        SyncHelper.reportPolicyState(this, "Accessibility", enabled ? "Enabled" : "Disabled", false);
    }

    public void setAppUsageEnabled(boolean enabled) {
        SyncHelper.reportPolicyState(this, "AppUsage", enabled ? "Enabled" : "Disabled", false);
    }

    /**
     * Every location permission is granted. With the device's location on, monitoring starts and
     * the waiting call gets true; with it off, the call gets error 1102.
     */
    public void startMonitoring() {
        if (LocationManagerCompat.isLocationEnabled((LocationManager) getSystemService(LOCATION_SERVICE))) {
            MonitorService.start(this, new Intent(this, MonitorService.class));
            answer(Boolean.TRUE);
        } else if (pendingResult != null) {
            networkLocationEvent = new NetworkLocationEvent();
            pendingResult.error("1102", getString(R.string.location_setting_disabled), null);
            pendingResult = null;
        }
    }

    /** The notifications as a JSON array of objects, one per NotificationItem. */
    public String toNotificationJson(List<NotificationItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (NotificationItem item : items) {
                array.put(new JSONObject()
                        .put("id", item.id)
                        .put("title", item.severity)
                        .put("styledTitle", item.styledTitle == null ? null : item.styledTitle.toString())
                        .put("styledText", item.styledText == null ? null : item.styledText.toString())
                        .put("text", item.text)
                        .put("tag", item.tag)
                        .put("category", item.category)
                        .put("ruleId", item.deviceId)
                        .put("memberId", item.memberId)
                        .put("priority", item.itemType == null ? null : item.itemType.name())
                        .put("soundUri", item.linkUri == null ? null : item.linkUri.toString()));
            }
        } catch (JSONException e) {
            CrashReporter.logThrowable(this, "JSON_EXCEPTION_NOTIFICATIONS", e);
        }
        return array.toString();
    }

    /** logout, or a splash without a device identifier. */
    @Override
    public void onCheckStarted() {
    }

    /** The waiting call (logout) gets null, or the error text. */
    @Override
    public void onResult(String result) {
        answer(result);
    }

    /** checkMDMAuthenticationChanges: a managed configuration is linking this device. */
    @Override
    public void onRequestStarted() {
    }

    @Override
    public void onSuccess() {
        new EnrollTask(null).showRoute(null);
    }

    @Override
    public void onFailure(ApiException error) {
        new EnrollTask(null).showRoute(error);
    }

    /** setAlias: the member is on the backend; this device is linked to it next. */
    @Override
    public void onSuccess(ConfigLoadTask.LoadResult result) {
        new EnrollTask(result.config).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onError(ConfigLoadTask.LoadResult result) {
        if (pendingResult != null) {
            pendingResult.error("1303", result.error, null);
            pendingResult = null;
        }
    }

    /**
     * makeLogin: signs in on the backend. The call gets true, or the server's error code and text.
     * A signed-in account goes on at step 1, the alias entry.
     */
    public class LoginTask extends AsyncTask<Void, Void, ApiException> {
        public final String email;
        public final String password;
        public final GaldaliaFlutterActivity activity;
        public final MethodChannel.Result result;

        public LoginTask(String email, String password, GaldaliaFlutterActivity activity, MethodChannel.Result result) {
            this.email = email;
            this.password = password;
            this.activity = activity;
            this.result = result;
        }

        @Override
        public ApiException doInBackground(Void... params) {
            try {
                EnrollmentManager.signIn(activity, email, password);
            } catch (ApiException e) {
                return e;
            }
            return null;
        }

        @Override
        public void onPostExecute(ApiException error) {
            if (error == null) {
                AppPreferences.setSetupUserStep(activity, 1);
                result.success(Boolean.TRUE);
            } else {
                result.error(String.valueOf(error.errorCode), error.getErrorMessage(activity), null);
            }
        }
    }

    /**
     * Links this device to the member chosen at the alias entry. What the sign-in screen shows next
     * is kept for getSignInException, and the next leaveSplashScreen answers 6: the alias entry
     * when there is no member yet, the consent once linked, else the error.
     */
    public class EnrollTask extends AsyncTask<Void, Void, ApiException> {
        public final Activity activity = GaldaliaFlutterActivity.this;
        public final Context context = getApplicationContext();
        public final Member member;

        public EnrollTask(Member member) {
            this.member = member;
        }

        @Override
        public ApiException doInBackground(Void... params) {
            if (member != null) {
                try {
                    EnrollmentManager.addDevice(context, member, null);
                    CrashReporter.init(context);
                    AppPreferences.setDeviceLinked(context, true);
                    EnrollmentManager.initializeAccount(context);
                } catch (ApiException e) {
                    return e;
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(ApiException error) {
            showRoute(error);
            answer(null);
        }

        public void showRoute(ApiException error) {
            if (error != null) {
                enrollError = error.detailCode == 714 ? new DeviceLimitMap(this) : new ServerErrorMap(this, error);
            } else if (member == null && !AppPreferences.isDeviceLinked(context)) {
                enrollError = new AliasRouteMap(this);
            } else {
                enrollError = new ConsentRouteMap(this);
            }
            enrolling = true;
        }
    }
}
