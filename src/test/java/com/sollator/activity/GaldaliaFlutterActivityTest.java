package com.sollator.activity;

import static app.notification.StoredNotifications.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import app.api.ApiClient;
import app.db.DataStore;
import app.device2.EnrollmentManager;
import app.util.AppPreferences;
import app.util.DeviceUtils;
import app.util.PreferenceStore;
import backend.BackendServer;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

/** The Flutter screen's calls, handed to its channels as Dart hands them. */
@RunWith(RobolectricTestRunner.class)
public class GaldaliaFlutterActivityTest {
    static final String MAIN = "com.galdalia.security.flutter/main";

    Context context = RuntimeEnvironment.getApplication();

    /** Starts the screen and plays Dart: the reply, "error CODE" or "not implemented". */
    Object call(String channel, String method, Object... keysAndValues) throws Exception {
        return call(Robolectric.buildActivity(GaldaliaFlutterActivity.class).setup().get(), channel, method, keysAndValues);
    }

    Object call(GaldaliaFlutterActivity activity, String channel, String method, Object... keysAndValues) throws Exception {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        final Object[] reply = new Object[1];
        activity.getFlutterEngine().getDartExecutor().callChannel(channel, new MethodCall(method, args),
                new MethodChannel.Result() {
                    public void success(Object result) { reply[0] = result == null ? "null" : result; }
                    public void error(String code, String message, Object details) { reply[0] = "error " + code; }
                    public void notImplemented() { reply[0] = "not implemented"; }
                });
        for (int i = 0; reply[0] == null && i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (reply[0] == null) Thread.sleep(50);
        }
        return reply[0];
    }

    @Test
    public void leaveSplashScreenAnswersTheRouteOfTheStoredState() throws Exception {
        assertEquals(0, call(MAIN, "leaveSplashScreen"));

        AppPreferences.setAccessToken(context, "token");
        AppPreferences.setSetupUserStep(context, 5);
        AppPreferences.setRunningMode(context, 1);
        assertEquals(4, call(MAIN, "leaveSplashScreen"));
    }

    @Test
    public void makeLoginSignsInOnTheBackend() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            PreferenceStore.put(context, ApiClient.BASE_URL_KEY, backend.url());
            EnrollmentManager.signUpAdmin(context, "Ann", "ann@mail.example", "secret-12", true);
            AppPreferences.setAccessToken(context, "");

            assertEquals(Boolean.TRUE, call(MAIN, "makeLogin", "email", "ann@mail.example", "password", "secret-12"));
            assertNotEquals("", AppPreferences.getAccessToken(context));
            assertEquals(1, AppPreferences.getSetupUserStep(context));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void makeLoginWithoutEmailAnswers1207() throws Exception {
        assertEquals("error 1207", call(MAIN, "makeLogin", "email", "", "password", "secret-12"));
    }

    @Test
    public void getPermissionStatusAnswersTheSixPermissions() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                context.getPackageName() + "/app.AccessService");
        // accessibility, phone state, usage access (allowed by Robolectric's app ops), VPN, location, device admin
        assertEquals(Arrays.asList(true, false, true, false, false, false), call(MAIN, "getPermissionStatus"));
    }

    @Test
    public void notificationQueriesAnswerTheStoredNotificationsAndDeleteOne() throws Exception {
        DataStore.openDatabase(context);
        insert("Member", "Id", 4, "AccountId", 1, "CreationTime", 0, "Username", "tom", "Name", "Tom");
        insert("Device", "Id", 9, "MemberId", 4, "UserAgentId", 1, "CreationTime", 0, "LastModificationTime", 0,
                "DeviceIdentifier", "abc", "Name", "Tom's phone");
        insert("Notification", "Id", 1, "DeviceId", 9, "ResourceId", 0, "Type", "UnsecuredWifi",
                "EventTime", System.currentTimeMillis(),
                "Info", "{\"internalInfo\":\"CafeNet\"}", "Pinned", 0, "Category", "Security:Network", "Severity", "high");
        DataStore.closeDatabase();
        GaldaliaFlutterActivity activity = Robolectric.buildActivity(GaldaliaFlutterActivity.class).setup().get();

        JSONArray items = new JSONArray((String) call(activity, GaldaliaFlutterActivity.CHANNELS[1], "getNetworkNotifications"));
        assertEquals(1, items.length());
        assertEquals(1, items.getJSONObject(0).getLong("id"));
        assertEquals(1, new JSONArray((String) call(activity, GaldaliaFlutterActivity.CHANNELS[3],
                "getGroupNotifications", "key", "UnsecuredWifi")).length());

        assertEquals("null", call(activity, GaldaliaFlutterActivity.CHANNELS[0],
                "deleteNotification", "id", 1, "archivable", false));
        assertEquals("[]", call(activity, GaldaliaFlutterActivity.CHANNELS[2],
                "getNotificationForCategory", "category", Arrays.asList("Security:Network")));
    }

    @Test
    public void allowVPNPermissionAnswersTrueWhenTheVpnIsAlreadyPrepared() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        assertEquals(Boolean.TRUE, call(MAIN, "allowVPNPermission"));
    }

    @Test
    public void showSettingsAnswersTheDeviceInfo() throws Exception {
        DeviceUtils.ensureDeviceIdentifier(context);
        DataStore.openDatabase(context);
        insert("Member", "Id", 4, "AccountId", 1, "CreationTime", 0, "Username", "tom", "Name", "Tom",
                "Email", "tom@mail.example");
        insert("Device", "Id", 9, "MemberId", 4, "UserAgentId", 1, "UserAgentVersion", "1.90.0",
                "CreationTime", "2024-05-01 08:00:00", "LastModificationTime", 0,
                "DeviceIdentifier", AppPreferences.getNewDeviceIdentifier(context), "Name", "Tom's phone", "OS", "Android 14");
        DataStore.closeDatabase();

        List<?> info = (List<?>) call(MAIN, "showSettings");
        assertEquals(Arrays.asList("Tom", "Tom's phone", "Android 14", "01 May 2024", "1.90.0", "tom@mail.example"), info);
    }
}
