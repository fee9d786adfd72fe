/*
 * Checks a password in the background and reports the outcome to a fragment or activity
 * implementing PasswordCheckListener, wrapping the work in showProgress and hideProgress.
 * onPreExecute fills context from the activity or fragment and doInBackground depends on it, so
 * the task must run through execute. Offline, the password is compared with the one in
 * AppPreferences; online, EnrollmentManager.signIn decides, with the stored copy as fallback when
 * the server rejects it or keeps failing.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import app.api.ApiException;
import app.device2.EnrollmentManager;

public class PasswordCheckTask extends AsyncTask<Void, Void, Boolean> {

    public Fragment fragment;
    public Activity activity;
    public PasswordCheckListener listener;
    public String password;
    public Context context;

    public interface PasswordCheckListener {
        void onPasswordMatched();
        void onPasswordMismatched();
        void showProgress();
        void hideProgress();
    }

    /**
     * Both constructors cast the owner to PasswordCheckListener and rethrow ClassCastException
     * with the owner's toString() when it does not implement it.
     */
    public PasswordCheckTask(Fragment fragment, String password) {
        this.fragment = fragment;
        this.password = password;
        try {
            listener = (PasswordCheckListener) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException (this.fragment.toString() + " must implement CheckPasswordListener");
        }
    }

    public PasswordCheckTask(Activity activity, String password) {
        this.activity = activity;
        this.password = password;
        try {
            listener = (PasswordCheckListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException (this.activity.toString() + " must implement CheckPasswordListener");
        }
    }

    @Override
    public Boolean doInBackground(Void... params) {
        Context ctx = context;
        String password = this.password;
        boolean matched;

        // When network not available, use password stored in settings
        if (!DeviceUtils.isNetworkConnected(ctx)) {
            if (password.equals(AppPreferences.getPassword(ctx))) {
                matched = true;
            } else {
                matched = false;
            }

            return matched;
        }

        // Verify the password with the server, retrying up to three times
        boolean gotResponse = false, authFailed = false, retry = true;
        int attempts = 0;
        String email = AppPreferences.getAccountEmail(ctx);

        while (retry && attempts < 3) {
            try {
                EnrollmentManager.signIn(ctx, email, password);
                gotResponse = true;
                authFailed = false;
                retry = false;
                attempts = 0;
            } catch (ApiException e) {
                if (e.errorCode == 11 || e.errorCode == 10) {
                    gotResponse = true;
                    authFailed = true;
                    retry = false;
                } else if (e.errorCode == 6) {
                    gotResponse = false;
                    authFailed = false;
                    retry = false;
                } else {
                    gotResponse = false;
                    authFailed = false;
                    attempts++;
                }
            }
        }

        // Three failures with other codes, e.g. 3, 3, 3, leave attempts at 3 and force the local
        // comparison; a success resets attempts to 0 so it cannot trip this.
        if (attempts == 3) {
            authFailed = true;
        }

        // Fall back to local password check on auth failure or server error
        if (authFailed) {
            if (password.equals(AppPreferences.getPassword(ctx))) {
                matched = true;
            } else {
                matched = false;
            }
        } else {
            // After a successful sign-in the stored password is replaced when it differs, keeping
            // the offline check in step with the server; error 6 leaves matched false.
            if (gotResponse && !AppPreferences.getPassword(ctx).equals(password)) {
                AppPreferences.setPassword(ctx, password);
            }
            matched = gotResponse;
        }

        return matched;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // hideProgress runs before the result callback; doInBackground always returns a non-null
        // Boolean, so result can be unboxed.
        if (listener != null)
            listener.hideProgress();
        if (result) {
            if (listener != null)
                listener.onPasswordMatched();
        } else {
            if (listener != null)
                listener.onPasswordMismatched();
        }
    }

    @Override
    public void onPreExecute() {
        if (listener != null)
            listener.showProgress();
        if (activity != null) {
            context = activity;
        } else if (fragment != null) {
            context = fragment.getContext();
        }
    }
}
