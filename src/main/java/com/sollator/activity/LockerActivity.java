/*
 * Shows a password screen whose texts and button actions depend on lockMode, which is read from
 * the extra_lock_mode extra of an action_lock intent in onCreate or onNewIntent. Pressing Done or
 * the positive button runs a PasswordCheckTask on the thread pool, which reports back through
 * showProgress, hideProgress, onPasswordMatched and onPasswordMismatched. onNewIntent only records
 * state by setting refreshPending or unlockRequested. onPostResume then acts on that state by
 * redrawing the views or finishing. Pausing in app-lock mode resets static state on
 * AppLockWatcher, and the screen finishes itself whenever it is stopped.
 */
package com.sollator.activity;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.sollator.receiver.AdminReceiver;
import com.sollator.service.MonitorService;
import com.galdalia.security.R;

import app.base.CloseOnBroadcastActivity;
import app.lock.AppLockWatcher;
import app.time.NetworkTimeSync;
import app.util.AppPreferences;
import app.util.DeviceUtils;
import app.util.PasswordCheckTask;

public class LockerActivity extends CloseOnBroadcastActivity implements PasswordCheckTask.PasswordCheckListener {

    //region UI Stuff

    public TextInputLayout passwordTil;
    public TextView descriptionTv;
    public TextView explanationTv;
    public Button positiveButton;
    public Button negativeButton;
    public EditText passwordEt;
    public TextView errorTv;
    public ProgressDialog progressDialog;

    //endregion

    //region Lock Mode
    public boolean paused = false;

    // 1: sollator lock, 2: app lock, 3: device admin lock, 4: accessibility lock
    public int lockMode;

    /**
     * Package name taken from extra_locked_package_name; after a match in app-lock mode it is
     * handed to AppLockWatcher.unlockedPackage. It becomes null when a lock intent carries no such
     * extra.
     */
    public String lockedPackageName = "";

    /**
     * Tells onPostResume to rebuild the views. updateViews sets it itself in modes 3 and 4, so
     * after onCreate in those modes the first resume redraws the screen once more and then clears
     * the flag.
     */
    public boolean refreshPending = false;
    /**
     * Set by an action_unlock intent. onPostResume finishes the screen when this is set, unless a
     * refresh is pending on that same resume.
     */
    public boolean unlockRequested = false;

    /**
     * Finishing here means the lock screen never stays behind other screens once it is no longer
     * visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        finish();
    }

    /**
     * Rebuilds the texts and visibility from lockMode. All three controls are made visible first
     * because onPasswordMatched hides them in modes 3 and 4. A lockMode outside 1 to 4, for
     * example 0 when no lock extra arrived, leaves all four strings empty.
     */
    public final void updateViews() {
        String description = "";
        String explanation = "";
        String positiveButtonLabel = "";
        String negativeButtonLabel = "";
        positiveButton.setVisibility(View.VISIBLE);
        negativeButton.setVisibility(View.VISIBLE);
        passwordTil.setVisibility(View.VISIBLE);

        if (lockMode == 1) {
            explanation = getResources().getString(R.string.passcode_view_sollator_block_explanation);
            description = getResources().getString(R.string.passcode_view_sollator_block_description);
            positiveButtonLabel = getResources().getString(R.string.unlock);
            negativeButtonLabel = getResources().getString(R.string.cancel);
        } else if (lockMode == 2) {
            explanation = getResources().getString(R.string.passcode_view_app_block_explanation);
            description = getResources().getString(R.string.passcode_view_app_block_description);
            positiveButtonLabel = getResources().getString(R.string.unlock);
            negativeButtonLabel = getResources().getString(R.string.cancel);
        } else if (lockMode == 3) {
            refreshPending = true; // refresh the views on the next resume
            description = getResources().getString(R.string.passcode_view_device_admin_block_description);
            positiveButtonLabel = getResources().getString(R.string.unlock);
            negativeButtonLabel = getResources().getString(R.string.cancel);
            // Modes 3 and 4 have no explanation text, so the view is hidden and the empty string
            // set below has no visible effect.
            explanationTv.setVisibility(View.GONE);
        } else if (lockMode == 4) {
            refreshPending = true; // refresh the views on the next resume
            description = getResources().getString(R.string.passcode_view_accessibility_block_description);
            positiveButtonLabel = getResources().getString(R.string.unlock);
            negativeButtonLabel = getResources().getString(R.string.cancel);
            explanationTv.setVisibility(View.GONE);
        }

        explanationTv.setText(explanation);
        descriptionTv.setText(description);
        positiveButton.setText(positiveButtonLabel);
        negativeButton.setText(negativeButtonLabel);
    }
    //endregion

    public static void submitPassword(final LockerActivity ctx) {
        // Static helper shared by the Done key and the positive button. An empty field only shows
        // the error text. Otherwise a PasswordCheckTask is given ctx, which implements its
        // listener, and checks the password off the main thread.
        String password = ctx.passwordEt.getText().toString();
        if (!password.isEmpty()) {
            PasswordCheckTask task = new PasswordCheckTask(ctx, password);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ctx.errorTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        if (lockMode == 2) {
            // send the user home instead of back to the locked app
            DeviceUtils.navigateToHome(LockerActivity.this);
        }
        // The default back handling still runs afterwards and finishes this screen in every mode.
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_locker);

        // Retrieve reference to UI widgets
        passwordTil = (TextInputLayout) findViewById(R.id.sollator_dialog_authenticate_password_til);
        passwordEt = (EditText) findViewById(R.id.locker_password_et);
        // Done on the soft keyboard submits the password; returning false lets the editor also
        // carry out its default action.
        passwordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitPassword(LockerActivity.this);
                }
                return false;
            }
        });
        descriptionTv = (TextView) findViewById(R.id.locker_description_tv);
        explanationTv = (TextView) findViewById(R.id.locker_explanation_tv);
        errorTv = (TextView) findViewById(R.id.locker_error_tv);
        positiveButton = (Button) findViewById(R.id.locker_positive_b);
        negativeButton = (Button) findViewById(R.id.locker_negative_b);

        String action = getIntent().getAction();

        // Only an action_lock intent sets the mode. For action_unlock or any other action,
        // lockMode keeps its default of 0.
        if ("action_lock".equalsIgnoreCase(action)) {

            // A missing extras bundle is replaced by an empty one, so getInt yields 0 and
            // getString yields null instead of failing.
            Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();

            int mode = extras.getInt("extra_lock_mode");

            // Values other than 1 to 4 are ignored and leave lockMode at 0.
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
            // The finish for an unlock request happens later, in onPostResume.
            unlockRequested = true;
        }

        // Must run after the views are looked up and the mode is set, because it reads both.
        updateViews();

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes the screen in every mode; in app-lock mode the user is first
                // sent to the home screen.
                if (lockMode == 1) {
                    LockerActivity.this.finish();
                } else if (lockMode == 2) {
                    DeviceUtils.navigateToHome(LockerActivity.this);
                }
                LockerActivity.this.finish();
            }
        });

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the password field is shown, the button hides the keyboard and submits.
                // After onPasswordMatched hides the field in modes 3 and 4, the same button acts
                // as the OK that closes the screen.
                if (passwordTil.getVisibility() == View.VISIBLE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordEt.getWindowToken(), 0);
                    LockerActivity.submitPassword(LockerActivity.this);
                } else {
                    if (lockMode == 3 || lockMode == 4) {
                        LockerActivity.this.finish();
                    }
                }
            }
        });
    }

    /**
     * A lock intent changes lockMode and lockedPackageName. The view update is deferred to
     * onPostResume through refreshPending.
     */
    @Override
    public void onNewIntent(Intent intent) {
        // A null intent is ignored. Unlike onCreate, a lock intent without extras changes nothing.
        if (intent != null) {
            String action = intent.getAction();

            if ("action_lock".equalsIgnoreCase(action)) {

                Bundle extras = intent.getExtras();

                if (extras != null) {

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
                    refreshPending = true; // refresh the views on the next resume
                }

            } else if ("action_unlock".equalsIgnoreCase(action)) {
                unlockRequested = true;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Read by the delayed check below and cleared again in onResume.
        paused = true;

        // Resets the static locked flag and package on AppLockWatcher, which is state shared
        // outside this activity.
        if (lockMode == 2) {
            AppLockWatcher.locked = false;
            AppLockWatcher.lockedPackage = "";
        } else if (lockMode == 3) {
            // finish after a delay if still paused and the keyguard is not shown
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 2000 ms later. lockMode may have changed through onNewIntent in the
                    // meantime, and paused is false if the screen has resumed. The screen finishes
                    // only when the keyguard is not showing.
                    if (lockMode == 3 && paused) {
                        String[] packages = DeviceUtils.monitoringPackages;
                        KeyguardManager kgm = (KeyguardManager) LockerActivity.this.getSystemService(KEYGUARD_SERVICE);

                        if (!kgm.inKeyguardRestrictedInputMode()) {
                            LockerActivity.this.finish();
                        }
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // A pending refresh takes priority, so an unlock request that arrives together with a
        // refresh waits for a later resume.
        if (refreshPending) {
            updateViews();
            refreshPending = false;
        } else if (unlockRequested) {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume. An unlinked device closes the screen through closeWithResult;
        // only a linked device clears paused, which stops the delayed finish scheduled in onPause.
        if (!AppPreferences.isDeviceLinked(this)) {
            closeWithResult();
        } else {
            paused = false;
        }
    }

    @Override
    public void showProgress() {
        // A new dialog is created on each call; it can be cancelled with back but not by touching
        // outside it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.please_wait));
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // progressDialog is null until showProgress has run once.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPasswordMatched() {
        // Each mode unlocks differently. Mode 1 returns to ChildActivity with extra_unlocked set
        // to true, and mode 2 marks the package as unlocked and reloads MonitorService. Mode 3
        // removes this app's device admin, and mode 4 records the unlock time. Modes 3 and 4 stay
        // open and show a confirmation with an OK button.
        if (lockMode == 1) {
            // go back to the child screen as unlocked
            Intent intent = new Intent(LockerActivity.this, ChildActivity.class);

            Bundle extras = new Bundle();
            extras.putBoolean("extra_unlocked", true);

            intent.putExtras(extras);

            // CLEAR_TOP reuses a ChildActivity already in the task and closes the activities above
            // it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            LockerActivity.this.startActivity(intent);

            finish();  // Close current activity

        } else if (lockMode == 2) {

            // Static handoff telling AppLockWatcher which package the user may now open.
            AppLockWatcher.unlockedPackage = lockedPackageName;

            // Reload the VPN service
            Context ctx = getApplicationContext();
            Intent svcIntent = new Intent(ctx, MonitorService.class);
            svcIntent.setAction("reload_vpn");
            MonitorService.start(ctx, svcIntent);

            finish();
        } else if (lockMode == 3) {
            ComponentName deviceAdmin = new ComponentName(this, AdminReceiver.class);
            DevicePolicyManager dpm = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);

            // Removes this app's AdminReceiver from the active device admins.
            dpm.removeActiveAdmin(deviceAdmin);

            String description = getResources().getString(R.string.passcode_view_device_admin_unblock_description);
            String positiveButtonLabel = getResources().getString(R.string.ok);

            descriptionTv.setText(description);
            positiveButton.setText(positiveButtonLabel);
            negativeButton.setVisibility(View.GONE);
            // Hiding the password field makes the positive button's click handler take its else
            // branch, so OK finishes the screen.
            passwordTil.setVisibility(View.GONE);
            errorTv.setVisibility(View.GONE);
            explanationTv.setVisibility(View.GONE);
        } else if (lockMode == 4) {
            String description = getResources().getString(R.string.passcode_view_accessibility_unblock_description);
            String positiveButtonLabel = getResources().getString(R.string.ok);

            descriptionTv.setText(description);
            positiveButton.setText(positiveButtonLabel);
            negativeButton.setVisibility(View.GONE);
            passwordTil.setVisibility(View.GONE);
            errorTv.setVisibility(View.GONE);
            explanationTv.setVisibility(View.GONE);

            // The unlock time comes from NetworkTimeSync, not from the device clock.
            AppPreferences.setLastLockerViewUnlockDate(this, NetworkTimeSync.getInstance(this).getNetworkTime());
        }
    }

    @Override
    public void onPasswordMismatched() {
        // Shows the same error view that an empty password shows; the screen stays open for
        // another attempt.
        errorTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it is not left attached to the
        // destroyed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }
}
