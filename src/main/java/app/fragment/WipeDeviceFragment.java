/*
 * Lets the user remotely wipe the device named by the extra_device_id argument after re-entering a
 * password. When order limits allow it, the wipe button opens an AuthenticateDialog, and the
 * entered password is checked by a PasswordCheckTask that calls back showProgress, hideProgress
 * and then onPasswordMatched or onPasswordMismatched. A match opens a final warning whose confirm
 * button runs WipeDeviceTask, which calls the API and stores the updated device. The supervision
 * state decides whether the wipe controls or a notice are shown. It is loaded when the view is
 * created and reloaded in the background on resume.
 */
package app.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.ApiClient;
import app.api.ApiException;
import app.db.DataStore;
import app.device.SessionState;
import app.device2.SyncHelper;
import app.dialog.AuthenticateDialog;
import app.dialog.WarningDialog;
import app.util.AppPreferences;
import app.util.PasswordCheckTask;
import com.sollator.service.MonitorService;
import com.galdalia.security.R;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class WipeDeviceFragment extends BaseTaggedFragment implements AuthenticateDialog.Listener, PasswordCheckTask.PasswordCheckListener {

    public Context context;

    public long deviceId;

    /**
     * Written by loadSupervisionState, which may run on a worker thread, and read by
     * updateSupervisedView on the main thread.
     */
    public boolean supervised = false;

    public WarningDialog wipeDialog;
    public WarningDialog errorDialog;

    public AuthenticateDialog confirmDialog;

    public ProgressDialog wipeProgress;
    public ProgressDialog loadingDialog;
    
    public WipeDeviceTask wipeTask;
    /**
     * The last password entered. It is cleared on a mismatch and read by WipeConfirmListener for
     * the wipe request.
     */
    public String password;

    public TextView updateAppText;

    public LinearLayout contentLayout;

    public PasswordCheckTask verifyTask;

    /**
     * Tracked so that onResume does not start a second refresh while one is pending or running,
     * and so that onDestroy can cancel it.
     */
    public WipeStateTask refreshTask = null;

    /**
     * Loads the state in doInBackground and touches the views only in onPostExecute, which runs on
     * the main thread.
     */
    public class WipeStateTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            loadSupervisionState();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            updateSupervisedView();
        }
    }

    /**
     * When supervised, the notice text replaces the wipe content; otherwise the content shows and
     * the notice is hidden.
     */
    public final void updateSupervisedView() {
        if (supervised) {
            updateAppText.setText(R.string.enroll_supervised_to_wipe_device);
            updateAppText.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
        } else {
            updateAppText.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * supervised is reset to false first, so a missing device, or one whose locale lacks "iOS",
     * counts as not supervised. An iOS device counts as supervised only when it is not pending.
     */
    public void loadSupervisionState() {
        SessionState device = DataStore.getDevice(getContext(), deviceId);
        supervised = false;
        if (device != null) {
            if (device.locale.contains("iOS")) {
                supervised = !device.pending;
            } else {
                supervised = false;
            }
        }
    }

    @Override
    public void onPasswordMatched() {
        // The final confirmation appears only after the password check has matched.
        wipeDialog = new WarningDialog(this, R.string.remote_wipe_confirmation_description_2);
        wipeDialog.setPositiveButton(R.string.wipe, new WipeConfirmListener(this, wipeDialog));
        wipeDialog.setNegativeButton(R.string.cancel);
        wipeDialog.show();
    }

    @Override
    public void onPasswordMismatched() {
        // Clears the stored password so a later wipe cannot send the rejected one.
        password = "";
        errorDialog = new WarningDialog(this, R.string.remote_wipe_wrong_password_description);
        errorDialog.setPositiveButton(R.string.ok);
        errorDialog.show();
    }

    @Override
    public void onPasswordEntered(String password) {
        // Stored before the check so the wipe can send it once a match is reported.
        this.password = password;
        verifyTask = new PasswordCheckTask(this, password);
        verifyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void showProgress() {
        // Can be cancelled with back, but not by touching outside.
        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(getResources().getString(R.string.please_wait));
        loadingDialog.show();
    }

    @Override
    public void hideProgress() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    @Override
    public String getFragmentTag() {
        return "WipeDeviceFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // save reference to context
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagTracking = false;

        Bundle args = getArguments();
        if (args != null) {
            // getLong gives 0 when the key is missing.
            deviceId = args.getLong("extra_device_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_wipe_device, container, false);

        updateAppText = (TextView) rootView.findViewById(R.id.fragment_wipe_device_update_app_tv);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.fragment_wipe_device_ll);

        Button wipeButton = (Button) rootView.findViewById(R.id.fragment_wipe_bt);
        wipeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The authentication dialog opens only when the stored order limits allow
                    // wiping; otherwise no dialog is shown.
                    if (AppPreferences.getOrderLimits(context).wipeAllowed) {
                        confirmDialog = new AuthenticateDialog(WipeDeviceFragment.this,
                                R.string.remote_wipe_confirmation_title,
                                R.string.remote_wipe_confirmation_description,
                                R.string.wipe,
                                true);
                        confirmDialog.setCancelable(true);
                        confirmDialog.show();
                    } else {
                            AppPreferences.getOrderLimits(context);
                    }
            }
        });

            // Loads the state synchronously so the first layout already reflects it; onResume then
            // refreshes it in the background.
            loadSupervisionState();
            updateSupervisedView();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Dismisses each dialog that may still be showing, then cancels the password check and any
        // running refresh before the fragment goes away.
        if (wipeProgress != null) {
            wipeProgress.dismiss();
            wipeProgress = null;
        }

        if (wipeDialog != null) {
            wipeDialog.dismiss();
            wipeDialog = null;
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (verifyTask != null) {
            verifyTask.cancel(true);
        }

        // Only a refresh that is actually running is cancelled.
        if (refreshTask != null &&
                refreshTask.getStatus() == AsyncTask.Status.RUNNING) {
            refreshTask.cancel(true);
        }
        super.onDestroy();
    }

        public class WipeDeviceTask extends AsyncTask<Void, Void, String> {
            public boolean isWipe = false;
            /**
             * Shadows the fragment's password field; the task sends the value given to its
             * constructor.
             */
            public String password = "";

            public WipeDeviceTask(boolean isWipe, String password) {
                this.isWipe = isWipe;
                this.password = password;
            }

            @Override
            protected String doInBackground(Void... params) {
                try {
                    ApiClient apiClient;
                    apiClient = ApiClient.getInstance(getContext());
                    // Runs on a worker thread; on success the returned device replaces the stored
                    // copy.
                    SessionState updatedDevice = apiClient.wipeDevice(context, deviceId, isWipe, password);
                    DataStore.updateDevice(context, updatedDevice);
                }  catch (ApiException e) {

                    // An API error becomes a message string that onPostExecute treats as the
                    // failure signal; null means success.
                    return e.getErrorMessage(context);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String errorMessage) {
                if (wipeProgress != null) {
                    wipeProgress.dismiss();
                }

                if (errorMessage == null) { // no errors

                    // On success the service flag is set, receivers of the local
                    // "device_synchronized" broadcast are told to refresh, and the device's
                    // notifications are cancelled.
                    MonitorService.serviceActive = true;
                    Intent refreshIntent = new Intent("device_synchronized");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(refreshIntent);

                    SyncHelper.cancelNotifications(context, deviceId);

                } else if (isAdded()) { // an error occurred

                    // dismiss existing dialog
                    if (errorDialog != null) {
                        errorDialog.dismiss();
                    }

                    // show new dialog
                    errorDialog = new WarningDialog(WipeDeviceFragment.this, errorMessage);
                    errorDialog.setPositiveButton(R.string.ok);
                    errorDialog.show();
                }
            }

            @Override
            protected void onPreExecute() {
                // Shown before the request starts and not cancelable, so it stays up until
                // onPostExecute. The message depends on whether this is a wipe or a delete.
                wipeProgress = new ProgressDialog(context);
                wipeProgress.setCanceledOnTouchOutside(false);
                wipeProgress.setCancelable(false);
                wipeProgress.setIndeterminate(true);
                if (isWipe) {
                    wipeProgress.setMessage(getResources().getString(R.string.wiping_device));
                } else {
                    wipeProgress.setMessage(getResources().getString(R.string.deleting_device));
                }
                wipeProgress.show();
            }

        }

        @Override
        public void onResume() {
            super.onResume();

            // A new refresh starts only when none exists or the last one has finished, so repeated
            // resumes do not stack tasks.
            if (refreshTask == null
                    || refreshTask.getStatus() == AsyncTask.Status.FINISHED) {
                refreshTask = new WipeStateTask();
                refreshTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }
}
