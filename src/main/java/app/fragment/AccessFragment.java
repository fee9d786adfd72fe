/*
 * Drives the sign-in, account-creation and SSO sign-up screen, with the mode picked in onCreate
 * from the extra_access_mode argument. The sign-in and create modes share one email/password
 * layout: attemptSignIn validates the fields in a fixed order and then starts SignInTask or
 * EmailCheckTask. The SSO mode inflates its own layout and starts SignUpTask straight away from
 * the username, code and alias arguments. Each task blocks the screen with a progress dialog and
 * calls EnrollmentManager off the UI thread. It then reports the outcome on the UI thread through
 * host callbacks, a follow-up activity or a WarningDialog kept in the shared dialog field.
 */
package app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.textfield.TextInputEditText;
import com.sollator.activity.SetupMemberActivity;
import com.sollator.activity.SetupProfileActivity;
import com.sollator.activity.SubAdminActivity;
import com.galdalia.security.R;

import app.api.ApiException;
import app.base.CloseOnBroadcastActivity;
import androidx.core.content.ContextCompat;
import app.crash.CrashReporter;
import app.data.Member;
import app.device2.EnrollmentManager;
import app.dialog.InfoDialog;
import app.dialog.WarningDialog;
import app.util.AnalyticsLogger;
import app.util.AppPreferences;
import app.util.DeviceUtils;
import security.pinning.PinningManager;

import java.util.Locale;

/**
 * Fragment which shows the login / sign up screen.
 */
public class AccessFragment extends BaseTaggedFragment implements InfoDialog.InfoDialogListener {
    public static String TAG = AccessFragment.class.getSimpleName();

    /**
     * Implemented by the host activity, which onAttach casts to this type; SignInTask and
     * EmailCheckTask call the first two methods, and the SSO link's click handler calls
     * onNextRequested.
     */
    public interface AccessListener {

        /**
         * Indicates that the user has attempted to sign in successfully.
         */
        void onSignedIn();

        /**
         * Indicates that a new account has been created.
         */
        void onAccountCreated();

        /**
         * Called when the SSO link is clicked.
         */
        void onNextRequested();
    }

    /**
     * Host context saved in onAttach; the tasks' progress dialogs, their EnrollmentManager calls
     * and openSignUp all read it.
     */
    public Context context;
    /**
     * These views are bound only in the non-SSO branch of onCreateView, so in SSO mode they stay
     * null, which is why onResume skips the keyboard there.
     */
    public ScrollView scrollView;
    public TextInputEditText passwordField;
    public EditText emailField;
    public Button emailButton;
    public LinearLayout termsLayout;
    public TextView forgotPasswordView;
    public TextView ssoView;
    public TextView termsView;
    public CheckBox termsCheckBox;
    /**
     * The single WarningDialog the fragment tracks; every show helper replaces it, and
     * showErrorResource, showErrorDialog and onDestroy dismiss the previous one.
     */
    public WarningDialog dialog;
    /**
     * Kept so startSsoSignUp can refuse to start a second sign-up while an earlier one has not
     * finished.
     */
    public SignUpTask signUpTask;
    /**
     * SSO arguments, filled only when the mode argument is 2 (accessMode 3) and null otherwise.
     */
    public String alias = null;
    public String code = null;
    public String username = null;

    /**
     * Both casts of the host come from onAttach and stay null if the fragment is attached to a
     * context that is not an Activity.
     */
    public AccessListener listener;
    public SetupListener welcomeListener;
    // 1 = sign in, 2 = create account, 3 = SSO sign up
    public int accessMode;

    @Override
    public String getFragmentTag() {
        return "AccessFragment";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode is checked, so a 5 from any activity started for result, such as the
        // terms screen opened by openSignUp, ticks the terms box and may retry sign-in.
        if (resultCode == 5) {
            termsCheckBox.setChecked(true);
            String email = emailField.getText().toString();
            String password = passwordField.getText().toString();
            // The retry runs when either field holds text and goes through attemptSignIn's full
            // validation; for example, an email with an empty password just shows the
            // password-required dialog.
            if (!email.isEmpty() || !password.isEmpty()) {
                attemptSignIn();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;

        // An Activity lacking either interface fails here with a ClassCastException naming the
        // context, so the problem surfaces at attach time rather than at the first callback.
        if (context instanceof Activity) {
            try {
                this.listener = (AccessListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement OnAccessListener");
            }
            try {
                this.welcomeListener = (SetupListener) context;
            } catch (ClassCastException e) {
                throw new ClassCastException(context.toString() + " must implement WelcomeFragment.OnWelcomeListener");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps accessMode, the SSO arguments and any running SignUpTask
        // across configuration changes, which lets startSsoSignUp's guard see a task started
        // before the view was recreated.
        setRetainInstance(true);

        Bundle args = getArguments();
        if (args != null) {
            // Argument values 0, 1 and 2 map to accessMode 1, 2 and 3; any other value, or no
            // arguments at all, leaves accessMode at its default 0.
            int mode = args.getInt("extra_access_mode");
            if (mode == 0) {
                accessMode = 1;
            } else if (mode == 1) {
                accessMode = 2;
            } else if (mode == 2) {
                accessMode = 3;
                // A missing key yields null here, which later stops startSsoSignUp from launching
                // a task.
                alias = args.getString("extra_alias");
                username = args.getString("extra_username");
                code = args.getString("extra_code");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        // SSO mode uses its own layout and never binds the email, password or terms views.
        if (accessMode == 3) {
            rootView = inflater.inflate(R.layout.fragment_access_sso, container, false);
            TextView ssoText = rootView.findViewById(R.id.fragment_access_sso_tv);
            AppCompatButton nextButton = rootView.findViewById(R.id.fragment_access_sso_button);

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button opens a fixed web page through a view intent and does nothing if
                    // no installed app can resolve that intent.
                    Uri myUri = Uri.parse("https://dashboard.company.example/enrollment/?activate");
                    Intent intent = DeviceUtils.createViewIntent(myUri);

                    if (DeviceUtils.isIntentResolvable(getContext(), intent)) {
                        getContext().startActivity(intent);
                    }
                }
            });

            // Sign-up starts as soon as the view is built, with no user input; the guard in
            // startSsoSignUp keeps a recreated view from launching a second task while one is
            // still running.
            startSsoSignUp(username, code, alias);
        } else {
            rootView = inflater.inflate(R.layout.fragment_access, container, false);
            scrollView = rootView.findViewById(R.id.signup_title_tv_scroll);
            forgotPasswordView = rootView.findViewById(R.id.signup_forgot_password_tv);
            ssoView = rootView.findViewById(R.id.signup_sso_tv);
            TextView accountInfoTextView = rootView.findViewById(R.id.signup_user_not_provisioned_tv);
            passwordField = rootView.findViewById(R.id.signup_password_et);
            emailField = rootView.findViewById(R.id.signup_email_et);
            emailButton = rootView.findViewById(R.id.signup_email_b);
            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    attemptSignIn();
                }
            });
            termsLayout = rootView.findViewById(R.id.signup_password_terms_and_privacy_ll);

            // The SSO link is forced visible and restyled over its whole text with the accent
            // color and an underline; its click goes through HideKeyboardClickListener.
            ssoView.setVisibility(View.VISIBLE);
            CharSequence ssoText = ssoView.getText();
            SpannableString content = new SpannableString(ssoView.getText());
            int color = getContext().getResources().getColor(R.color.colorAccent);
            content.setSpan(new ForegroundColorSpan(color), 0, ssoText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            content.setSpan(new UnderlineSpan(), 0, ssoText.length(), 0);
            ssoView.setText(content);
            ssoView.setOnClickListener(new HideKeyboardClickListener(this));

            termsView = rootView.findViewById(R.id.signup_password_terms_and_privacy_tv);
            termsCheckBox = rootView.findViewById(R.id.signup_password_terms_and_privacy_cb);
            // Tapping the terms text opens the terms screen whatever the box's state, unlike the
            // row handler below.
            termsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSignUp(AccessFragment.this);
                }
            });
            termsCheckBox.setClickable(true);
            emailField.setHint(R.string.email);
            // Pressing Done on the keyboard in the password field runs attemptSignIn, the same as
            // the button.
            passwordField.setOnEditorActionListener(new EditorActionListener(this));
            ScrollOnFocusListener scrollListener = new ScrollOnFocusListener(this);
            ScrollOnClickListener clickListener = new ScrollOnClickListener(this);
            passwordField.setOnClickListener(clickListener);
            passwordField.setOnFocusChangeListener(scrollListener);
            emailField.setOnClickListener(clickListener);
            emailField.setOnFocusChangeListener(scrollListener);

            // tapping the terms row unchecks the box or opens the terms screen
            if (accessMode == 2) {
                // The row never ticks the box itself; an unchecked box leads to the terms screen,
                // whose result in onActivityResult can tick it.
                termsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (termsCheckBox.isChecked()) {
                            termsCheckBox.setChecked(false);
                        } else {
                            openSignUp(AccessFragment.this);
                        }
                    }
                });
            }

            // Sign-in mode hides the terms row and makes links in the forgot-password text
            // tappable; every other mode shows the terms row and hides forgot-password.
            if (accessMode == 1) {
                emailButton.setText(getResources().getString(R.string.next));
                forgotPasswordView.setMovementMethod(LinkMovementMethod.getInstance());
                termsLayout.setVisibility(View.GONE);
            } else {
                termsLayout.setVisibility(View.VISIBLE);
                TextView termsTextView = termsView;
                // The styled tail of the terms sentence starts at a word chosen by position: the
                // fourth word for English, the third otherwise, counted after trimming and
                // splitting on runs of whitespace.
                String stringText = getString(R.string.terms_and_privacy_policy_description);
                String stringTrimmed = stringText.trim();
                // A sentence with fewer words than the chosen index needs throws
                // ArrayIndexOutOfBoundsException here.
                String words[] = stringTrimmed.split("\\s+");
                int termsStartPosition;
                if (Locale.getDefault().getLanguage().equals("en")) {
                    // indexOf searches the untrimmed text, whose indices match the SpannableString
                    // below, and returns the first occurrence; for example, if words[3] first
                    // appears at index 25, characters 25 to the end get the underline and accent
                    // color, and an earlier identical substring would move that start back.
                    termsStartPosition = stringText.indexOf(words[3]);
                } else {
                    termsStartPosition = stringText.indexOf(words[2]);
                }
                SpannableString res = new SpannableString(getString(R.string.terms_and_privacy_policy_description));
                res.setSpan(new UnderlineSpan(), termsStartPosition, res.length(), 0);
                res.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorAccent)), termsStartPosition, res.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                termsTextView.setText(res);
                emailButton.setText(getResources().getString(R.string.next));
                forgotPasswordView.setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // marks the lifecycle call as handled
        super.onDestroy();
        // Dismissing the tracked dialog here keeps it from staying on screen after the fragment is
        // destroyed.
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // emailField is bound only outside SSO mode, so the keyboard is requested for it only
        // there.
        if (accessMode != 3) {
            DeviceUtils.showKeyboard(getContext().getApplicationContext(), emailField);
        }
    }

    /**
     * Required by InfoDialog.InfoDialogListener; the fragment takes no action on the info button.
     */
    @Override
    public void onInfoButtonClick() {

    }

    /**
     * Checks run in a fixed order and stop at the first failure, refocusing the relevant field
     * where there is one and showing one error dialog: empty email, empty password, password under
     * 8 characters (create mode only), invalid email format, then unticked terms (create mode
     * only).
     */
    public final void attemptSignIn() {
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        if (email.isEmpty()) {
            emailField.requestFocus();
            showErrorResource(R.string.error_email_required);
            return;
        }

        if (password.isEmpty()) {
            passwordField.requestFocus();
            showErrorResource(R.string.error_password_required);
            return;
        }

        // Example: in create mode a 7-character password fails here even when the email is
        // malformed, because the length check comes before the format check.
        if (accessMode == 2 && password.length() < 8) {
            passwordField.requestFocus();
            showErrorResource(R.string.error_password_length);
            return;
        }

        if (!DeviceUtils.isValidEmail(email)) {
            emailField.requestFocus();
            showErrorResource(R.string.error_email_format);
            return;
        }

        if (accessMode == 2 &&
                !termsCheckBox.isChecked()) {
            showErrorResource(R.string.terms_and_privacy_policy_alert);
            return;
        }

        // Only modes 1 and 2 start a task; in any other mode a fully valid form does nothing.
        if (accessMode == 1) {
            SignInTask signInTask = new SignInTask(email, password);
            // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing
            // behind them on the default serial executor.
            signInTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (accessMode == 2) {
            EmailCheckTask emailCheckTask = new EmailCheckTask(email, password);
            emailCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public final void startSsoSignUp(String username, String code, String alias) {
        // A new task starts only when no earlier one exists or the earlier one has FINISHED, and
        // both username and code are present; a username failing the email check is dropped
        // without any message.
        if ((signUpTask == null || signUpTask.getStatus() == AsyncTask.Status.FINISHED) && username != null && code != null) {
            // check Username is valid
            if (DeviceUtils.isValidEmail(username)) {
                // The SSO code is passed in the password slot, so SignUpTask hands it to
                // resetPassword together with the username.
                signUpTask = new SignUpTask(username, code, alias);
                signUpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    public final void showErrorResource(int error) {
        // Dismissing the previous dialog first keeps this error from stacking on top of it.
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = new WarningDialog(AccessFragment.this, error, false);
        dialog.setPositiveButton(R.string.ok);
        dialog.show();
    }

    /**
     * doInBackground returns the caught ApiException, or null on success, so all UI work happens
     * in onPostExecute on the main thread.
     */
    public class SignInTask extends AsyncTask<Void, Void, ApiException> {

        public ProgressDialog progressDialog;
        public String email;
        public String password;

        public SignInTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            // The progress dialog ignores back presses and outside touches, so the form stays
            // blocked until onPostExecute dismisses it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.show();
        }

        @Override
        public ApiException doInBackground(Void... arg) {
            ApiException error = null;
            try {
                EnrollmentManager.signIn(context, email, password);
            } catch (ApiException e) {
                error = e;
            }
            return error;
        }

        @Override
        public void onPostExecute(ApiException error) {
            progressDialog.dismiss();
            if (error != null) {
                // In create mode a failed sign-in is retried through EmailCheckTask, which can
                // create the account; otherwise the error code picks the dialog.
                if (accessMode == 2) {
                    EmailCheckTask emailCheckTask = new EmailCheckTask(email, password);
                    emailCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Codes 6 and 14 use the shared helpers, 7 builds a message containing the
                    // email, and anything else shows the exception's own message; each of these
                    // failures is logged as a failed sign-in.
                    if (error.errorCode == 6) {
                        showWrongPasswordDialog(AccessFragment.this, false);
                    } else if (error.errorCode == 14) {
                        showMaxAttemptsDialog(AccessFragment.this);
                    } else if (error.errorCode == 7) {

                        String errorMessage = getString(R.string.error_user_does_not_exist, email);
                        dialog = new WarningDialog(AccessFragment.this, errorMessage);
                        dialog.setPositiveButton(R.string.try_again, new CancelDialogListener(AccessFragment.this, dialog));
                        dialog.show();
                    } else {
                        showErrorDialog(AccessFragment.this, error.getErrorMessage(context));
                    }
                    AnalyticsLogger.logUserAction("Signin failed");
                }
            } else {
                AnalyticsLogger.logUserAction("Signin successful");
                listener.onSignedIn();
            }
        }
    }

    /**
     * Handles create mode by first probing the email with a login call that has no password, then
     * acting on the error code. Code 5 leads to a normal sign-in with the password (signedIn
     * becomes true), 7 creates an admin account, and 6 or any other code becomes the returned
     * error. If the probe succeeds outright, nothing else runs and onPostExecute reports an
     * account created.
     */
    public class EmailCheckTask extends AsyncTask<Void, Void, ApiException> {

        public ProgressDialog progressDialog;
        public String email = null;
        public String password = null;
        /**
         * Written in doInBackground and read in onPostExecute to choose between onSignedIn and
         * onAccountCreated.
         */
        public boolean signedIn = false;

        public EmailCheckTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.show();
        }

        @Override
        public ApiException doInBackground(Void... arg) {
            ApiException error = null;
            try {
                EnrollmentManager.login(context, email, null);
            } catch (ApiException e) {
                try {
                    if (e != null && e.errorCode == 5) {
                        EnrollmentManager.signIn(context, email, password);
                        signedIn = true;
                    } else if (e != null && e.errorCode == 6) {
                        error = e;
                    } else {
                        if (e != null && e.errorCode == 7) {
                            // Example: for an email whose text before the first '@' is jo, the
                            // account name passed to signUpAdmin is jo.
                            String name = email.substring(0, email.indexOf('@'));
                            EnrollmentManager.signUpAdmin(getContext(), name, email, password, true);
                        } else {
                            error = e;
                        }
                    }
                } catch (ApiException nested) {
                    // A failure of the follow-up sign-in or sign-up replaces the original probe
                    // error.
                    error = nested;
                }
            }
            return error;
        }

        @Override
        public void onPostExecute(ApiException error) {
            progressDialog.dismiss();
            if (error == null) {
                // signedIn false covers both a successful probe and a newly created admin account,
                // and both are reported as onAccountCreated.
                if (!signedIn) {
                    listener.onAccountCreated();
                } else {
                    listener.onSignedIn();
                }
            } else {
                // errorMessage stays null for codes 6 and 14 because those helpers show their own
                // dialog; the email field is refocused for every error.
                String errorMessage = null;
                if (error.errorCode == 6) {
                    showWrongPasswordDialog(AccessFragment.this, true);
                } else if (error.errorCode == 14) {
                    showMaxAttemptsDialog(AccessFragment.this);
                } else {
                    errorMessage = error.getErrorMessage(context);
                }
                emailField.requestFocus();
                if (errorMessage != null) {
                    showErrorDialog(AccessFragment.this, errorMessage);
                }
            }
        }
    }

    /**
     * Completes SSO sign-up: resetPassword is called with the username and the SSO code. When an
     * alias is given, the member with that username is fetched, addDevice is called for it,
     * CrashReporter is initialized, the device-linked flag is set and PinningManager is enabled.
     * Any ApiException overwrites the stored access and refresh tokens with empty strings before
     * being returned.
     */
    public class SignUpTask extends AsyncTask<Void, Void, ApiException> {

        public ProgressDialog progressDialog;
        public String email = null;
        public String password = null;
        public String alias = null;

        public SignUpTask(String email, String password, String alias) {
            this.email = email;
            this.password = password;
            this.alias = alias;
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            progressDialog.show();
        }

        @Override
        public ApiException doInBackground(Void... params) {
            ApiException error = null;
            try {
                EnrollmentManager.resetPassword(context, email, password);

                if (alias != null) {
                    Member member = EnrollmentManager.getMemberByUsername(context, alias);

                    EnrollmentManager.addDevice(context, member, null);

                    CrashReporter.init(context.getApplicationContext());
                    AppPreferences.setDeviceLinked(context, true);
                    PinningManager.getInstance(context).setEnabled(true);
                }
            } catch (ApiException e) {
                // Both tokens are cleared whichever of the calls above threw.
                AppPreferences.setAccessToken(context, "");
                AppPreferences.setRefreshToken(context, "");
                error = e;
            }
            return error;
        }

        @Override
        public void onPostExecute(ApiException error) {
            progressDialog.dismiss();
            if (error == null) {
                androidx.fragment.app.FragmentActivity parent = getActivity();
                // With an alias the account is initialized and the flow moves to
                // SetupMemberActivity, without one to SetupProfileActivity; either way a parent
                // that is a CloseOnBroadcastActivity is closed with a result after the next
                // activity starts.
                if (alias != null) {
                    EnrollmentManager.initializeAccount(context.getApplicationContext());
                    Intent nextIntent = new Intent(context, SetupMemberActivity.class);
                    startActivity(nextIntent);
                    if (parent instanceof CloseOnBroadcastActivity) {
                        ((CloseOnBroadcastActivity) parent).closeWithResult();
                    }
                } else {
                    Intent nextIntent = new Intent(context, SetupProfileActivity.class);
                    startActivity(nextIntent);
                    if (parent instanceof CloseOnBroadcastActivity) {
                        ((CloseOnBroadcastActivity) parent).closeWithResult();
                    }
                }
            } else if (error.detailCode == 714) {

                // This detailCode gets the fixed device-limit message instead of the exception's
                // own text.
                dialog = new WarningDialog(AccessFragment.this, R.string.device_limit_reached_description);
                dialog.setPositiveButton(R.string.ok);
                dialog.show();

            } else {
                String errorMessage = error.getErrorMessage(context);
                // A null message shows nothing, leaving the SSO screen as it is.
                if (errorMessage != null) {
                    showErrorDialog(AccessFragment.this, errorMessage);
                }
            }
        }
    }

    /**
     * Opens the terms screen with request code 10. Its result is handled in onActivityResult.
     */
    public static void openSignUp(AccessFragment accessFragment) {
        Intent intent = new Intent(accessFragment.context, SubAdminActivity.class);
        Bundle extras = new Bundle();
        extras.putInt("fragment_id", 7);
        extras.putBoolean("display_from_sign_up", true);
        intent.putExtras(extras);
        accessFragment.startActivityForResult(intent, 10);
    }

    /**
     * existingAccount picks the message: EmailCheckTask passes true for the account-exists text,
     * and SignInTask passes false for the plain wrong-password text.
     */
    public static void showWrongPasswordDialog(AccessFragment accessFragment, boolean existingAccount) {
        String errorMessage = accessFragment.getString(existingAccount ? R.string.user_exists_wrong_password : R.string.wrong_password);
        accessFragment.dialog = new WarningDialog(accessFragment, errorMessage);
        accessFragment.dialog.setPositiveButton(R.string.try_again, new DismissDialogListener(accessFragment, accessFragment.dialog));
        accessFragment.dialog.show();
    }

    /**
     * Used by both SignInTask and EmailCheckTask for code 14; its try-again button uses
     * CloseDialogListener.
     */
    public static void showMaxAttemptsDialog(AccessFragment accessFragment) {
        accessFragment.dialog = new WarningDialog(accessFragment, accessFragment.getString(R.string.login_error_max_failed_login_attempts));
        accessFragment.dialog.setPositiveButton(R.string.try_again, new CloseDialogListener(accessFragment, accessFragment.dialog));
        accessFragment.dialog.show();
    }

    /**
     * Shared fallback for server error messages from all three tasks; it dismisses any tracked
     * dialog before showing the new one.
     */
    public static void showErrorDialog(AccessFragment accessFragment, String message) {
        if (accessFragment.dialog != null) {
            accessFragment.dialog.dismiss();
        }

        accessFragment.dialog = new WarningDialog(accessFragment, message);
        accessFragment.dialog.setPositiveButton(R.string.ok);
        accessFragment.dialog.show();
    }
}
