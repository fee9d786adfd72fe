package com.sollator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.galdalia.security.R;
import com.sollator.receiver.AdminReceiver;
import com.sollator.service.MonitorService;

import app.lock.AppLockWatcher;
import app.util.AppPreferences;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LockerActivityTest {
    Application context = RuntimeEnvironment.getApplication();

    @Before
    public void linkedOfflineDevice() {
        AppPreferences.setDeviceLinked(context, true);
        AppPreferences.setPassword(context, "parent-pw");
        // offline, the password is checked against the stored one
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppLockWatcher.locked = false;
        AppLockWatcher.unlockedPackage = "";
    }

    LockerActivity lockGame() {
        AppLockWatcher.lock(context, "com.example.game");
        Intent lock = shadowOf(context).getNextStartedActivity();
        return Robolectric.buildActivity(LockerActivity.class, lock).setup().get();
    }

    void submit(LockerActivity locker, String password) {
        locker.passwordEt.setText(password);
        locker.positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lockedAppShowsTheLockScreenAndAWrongPasswordTheError() {
        LockerActivity locker = lockGame();
        assertEquals(context.getString(R.string.passcode_view_app_block_description), locker.descriptionTv.getText().toString());

        submit(locker, "guess");
        assertEquals(View.VISIBLE, locker.errorTv.getVisibility());
        assertFalse(locker.isFinishing());
    }

    @Test
    public void rightPasswordUnlocksThePackageAndReloadsTheVpn() {
        LockerActivity locker = lockGame();
        submit(locker, "parent-pw");

        assertEquals("com.example.game", AppLockWatcher.unlockedPackage);
        // other tests' observer threads may start services too: look for the monitor's start
        String reload = null;
        for (Intent started : shadowOf(context).getAllStartedServices()) {
            if (started.getComponent().getClassName().equals(MonitorService.class.getName())) {
                reload = started.getAction();
            }
        }
        assertEquals("reload_vpn", reload);
        assertTrue(locker.isFinishing());
    }

    @Test
    public void aSecondLockedAppWhileThePromptShowsIsTheOneUnlocked() {
        AppLockWatcher.lock(context, "com.example.game");
        ActivityController<LockerActivity> controller =
                Robolectric.buildActivity(LockerActivity.class, shadowOf(context).getNextStartedActivity()).setup();
        AppLockWatcher.lock(context, "com.example.chat");
        controller.pause().newIntent(shadowOf(context).getNextStartedActivity()).resume();

        submit(controller.get(), "parent-pw");
        assertEquals("com.example.chat", AppLockWatcher.unlockedPackage);
    }

    @Test
    public void backOnTheAppLockGoesHome() {
        LockerActivity locker = lockGame();
        locker.onBackPressed();
        assertTrue(shadowOf(locker).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void aDeviceAdminRemovalRequestPutsUpTheLockScreenInMode3() {
        context.sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLE_REQUESTED)
                .setComponent(new ComponentName(context, AdminReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        LockerActivity locker = Robolectric.buildActivity(LockerActivity.class,
                shadowOf(context).getNextStartedActivity()).setup().get();
        assertEquals(3, locker.lockMode);
    }

    @Test
    public void flutterLockScreenStartedWithoutAnActionOpens() {
        LockerFlutterActivity locker = Robolectric.buildActivity(LockerFlutterActivity.class,
                new Intent(context, LockerFlutterActivity.class)).setup().get();
        assertFalse(locker.isFinishing());
    }

    @Test
    public void anUnlockIntentClosesTheMode3LockScreen() {
        Intent lock = new Intent(context, LockerActivity.class).setAction("action_lock").putExtra("extra_lock_mode", 3);
        ActivityController<LockerActivity> controller = Robolectric.buildActivity(LockerActivity.class, lock).setup();
        controller.pause().newIntent(new Intent(context, LockerActivity.class).setAction("action_unlock")).resume();

        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void flutterLockScreenAnswersAWrongPasswordWithError1200() {
        Intent lock = new Intent(context, LockerFlutterActivity.class).setAction("action_lock")
                .putExtra("extra_lock_mode", 2).putExtra("extra_locked_package_name", "com.example.game");
        LockerFlutterActivity locker = Robolectric.buildActivity(LockerFlutterActivity.class, lock).setup().get();
        final String[] error = new String[1];
        locker.getFlutterEngine().getDartExecutor().callChannel("com.galdalia.security.flutter/settings",
                new MethodCall("unlock", Collections.singletonMap("password", "guess")), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        error[0] = errorCode;
                    }

                    @Override
                    public void notImplemented() {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1200", error[0]);
    }
}
