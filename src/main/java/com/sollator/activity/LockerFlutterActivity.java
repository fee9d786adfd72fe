/*
 * Flutter-hosted version of the password lock screen. It reads the lock mode and locked package
 * from action_lock intents, finishes on action_unlock at the next resume, and finishes itself when
 * stopped. configureFlutterEngine attaches a FlutterMethodHandler to the settings MethodChannel.
 * The MethodChannel.Result held in pendingResult is answered with true on a password match or with
 * an error on a mismatch. Only app-lock mode has unlock behaviour here; the other modes only
 * affect back handling and the delayed finish in onPause.
 */
package com.sollator.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.sollator.service.MonitorService;

import app.base.FlutterMethodHandler;
import app.lock.AppLockWatcher;
import app.util.AppPreferences;
import app.util.DeviceUtils;
import app.util.PasswordCheckTask;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

public class LockerFlutterActivity extends FlutterActivity implements PasswordCheckTask.PasswordCheckListener {

    //region Constants
    public static final int NO_RESULT = 0;
    //endregion

    public MethodChannel.Result pendingResult;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {

        super.configureFlutterEngine(flutterEngine);

        // The channel name must match the name used by the Dart side for calls to reach this
        // handler.
        final String CHANNEL = "com.galdalia.security.flutter/settings";
        MethodChannel methodChannelWrapper = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), CHANNEL);

        methodChannelWrapper.setMethodCallHandler(new FlutterMethodHandler(this));
    }

    //region Lock Mode
    public boolean unlockRequested = false;
    /**
     * Set in onPause and cleared in onResume; read by the delayed finish check.
     */
    public boolean paused = false;

    // 1: sollator lock, 2: app lock, 3: device admin lock, 4: accessibility lock
    public int lockMode;

    /**
     * Becomes null if a lock intent carries no extra_locked_package_name.
     */
    public String lockedPackageName = "";

    /**
     * Neither progress callback shows anything; no native dialog is used.
     */
    @Override
    public void showProgress() {
        // no-op
    }

    @Override
    public void hideProgress() {
        // no-op
    }
    //endregion

    @Override
    public void onBackPressed() {
        if (lockMode == 2) {
            // send the user home instead of back to the locked app
            DeviceUtils.navigateToHome(LockerFlutterActivity.this);
        }
        // The default back handling follows and finishes the activity.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        String action = getIntent().getAction();

        if ("action_lock".equalsIgnoreCase(action)) {

            // Missing extras become an empty bundle, which gives mode 0 and a null package name.
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();

            int mode = extras.getInt("extra_lock_mode");

            if (mode == 1) {
                lockMode = 1;
            } else if (mode == 2) {
                lockMode = 2;
            } else if (mode == 3) {
                lockMode = 3;
            } else if (mode == 4) {
                lockMode = 4;
            }

            lockedPackageName = extras.getString("extra_locked_package_name");
        } else if ("action_unlock".equalsIgnoreCase(action)) {
            unlockRequested = true;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Unlike onCreate, an intent without an action is ignored here.
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            if ("action_lock".equalsIgnoreCase(action)) {

                Bundle extras = intent.getExtras();

                if (extras != null) {
                    int mode = extras.getInt("extra_lock_mode");

                    // Only mode 2 is taken from a later lock intent; other modes keep the current
                    // lockMode, while the package name is still replaced.
                    if (mode == 2) {
                        lockMode = 2;
                    }

                    lockedPackageName = extras.getString("extra_locked_package_name");
                }
            } else if ("action_unlock".equalsIgnoreCase(action)) {
                // Acted on in onPostResume.
                unlockRequested = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;

        if (lockMode == 2) {
            AppLockWatcher.locked = false;
            AppLockWatcher.lockedPackage = "";
        } else if (lockMode == 3) {
            // finish after a delay if still paused and the keyguard is not shown
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 2000 ms later and finishes only if the screen is still paused in mode 3
                    // and no keyguard is showing.
                    if (lockMode == 3 && paused) {
                        KeyguardManager keyguardManager = (KeyguardManager) LockerFlutterActivity.this.getSystemService(KEYGUARD_SERVICE);

                        if (!keyguardManager.inKeyguardRestrictedInputMode()) {
                            LockerFlutterActivity.this.finish();
                        }
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        if (unlockRequested) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!AppPreferences.isDeviceLinked(this)) {
            // An unlinked device ends the screen with result code 888. Otherwise paused is
            // cleared, which stops a pending delayed finish.
            setResult(888);
            finish();
        } else {
            paused = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        finish();
    }

    @Override
    public void onPasswordMatched() {
        // Only app-lock mode reacts to a match. The Dart side is told of the success before the
        // package is unlocked and MonitorService is reloaded with reload_vpn.
        if (lockMode == 2) {
            // answer the pending channel call
            pendingResult.success(true);

            AppLockWatcher.unlockedPackage = lockedPackageName;

            // Reload the VPN service
            Context ctx = getApplicationContext();
            Intent svcIntent = new Intent(ctx, MonitorService.class);
            svcIntent.setAction("reload_vpn");
            MonitorService.start(ctx, svcIntent);

            finish();
        }
    }

    @Override
    public void onPasswordMismatched() {
        // Reports the mismatch to Dart as error code 1200 with an empty message; the activity
        // stays open.
        pendingResult.error("1200", "", null);
    }
}
