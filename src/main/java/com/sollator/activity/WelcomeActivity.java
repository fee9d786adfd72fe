/*
 * Entry screen for setup that chooses where the user goes when the activity starts. onCreate takes
 * one of four paths. A VIEW deep link, unless relaunched from recents, either starts setup from
 * the link or opens the main screen. The finish action shows SetupUserFinishFragment. A configured
 * app just finishes. Anything else shows the sign-in AccessFragment. The fragment callbacks then
 * move on to the next activity and call closeWithResult. A progress dialog opened by
 * onRequestStarted is closed by onFailure, onSuccess or onDestroy. On managed devices the
 * ManagedConfigManager listener lives from onCreate to onDestroy.
 */
package com.sollator.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.galdalia.security.R;

import app.api.ApiException;
import app.base.CloseOnBroadcastActivity;
import app.device2.SyncHelper;
import app.dialog.WarningDialog;
import app.fragment.AccessFragment;
import app.fragment.SetupListener;
import app.fragment.SetupUserFinishFragment;
import app.restrictions2.ManagedConfigManager;
import app.util.AnalyticsLogger;
import app.util.AppPreferences;
import app.util.DeviceUtils;

public class WelcomeActivity extends CloseOnBroadcastActivity implements
		SetupListener, SetupUserFinishFragment.OnSetupFinishListener,
		AccessFragment.AccessListener, ManagedConfigManager.Listener {

	public static final int DEFAULT_VALUE = 0;

	public LinearLayout welcomeRoot;
	public ManagedConfigManager connectionManager;
	public ProgressDialog progressDialog;
	public WarningDialog alertDialog;
	/**
	 * Set by onNewIntent for the finish action and cleared in onResume, which then shows the
	 * finish fragment.
	 */
	public boolean showFinishOnResume = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome);
		welcomeRoot = (LinearLayout) findViewById(R.id.welcome_root);
		// Returning false leaves every touch unconsumed, so it is handled as usual.
		welcomeRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
		});

		Intent startIntent = getIntent();

		String action =
				getIntent().getAction();

		// Only managed devices on Lollipop or newer register here. onDestroy undoes it behind the
		// same version check plus a null check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DeviceUtils.isManagedDevice(this)) {
			connectionManager = ManagedConfigManager.getInstance(this);
			connectionManager.listeners.add(this);
			connectionManager.register();
		}

		// Relaunching from recents hands back the intent that first started the task with this
		// flag set. Masking tests just that bit, whatever other flags are present.
		boolean launchedFromRecents =
				((startIntent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY)
						== Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		// deep links are handled only when not launched from recents
		if (!launchedFromRecents && isViewIntent(startIntent)) {
			// With setup still needed, the device is prepared and sync started before the link's
			// values reach the sign-in fragment. Otherwise the link is dropped and the main screen
			// opens.
			if (needsSetup()) {
				DeviceUtils.prepareSetup(this);

				SyncHelper.startSync(getApplicationContext());

				handleDeepLink(startIntent);
			} else {
				startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
				closeWithResult();
			}
		} else if (action != null && action.equalsIgnoreCase("action_display_finish")) {
			// display finish
			androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
			Fragment finishFragment = new SetupUserFinishFragment();
			Bundle args = new Bundle();
			args.putInt("extra_finish_step", 0);
			finishFragment.setArguments(args);
			androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.welcome_activity_container, finishFragment,
					null
			);
			transaction.commit();
		} else if (AppPreferences.isConfigured(getApplicationContext())) {
			// already configured, nothing to do
			finish();
		} else {
			// present sign in fragment
			showSignInFragment(null, null, null);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK and RESULT_CANCELED are not passed on
		if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestStarted() {
		// show progress
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(getResources().getString(R.string.please_wait));
		progressDialog.show();
	}

	@Override
	public void onDestroy() {
		// dismiss progress, and alert dialog
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Dialog dialog = alertDialog;
		if (dialog != null && dialog.isShowing()) {
			alertDialog.dismiss();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (connectionManager != null) {
				connectionManager.removeListener(this);
				connectionManager.unregister();
			}
		}
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		// Unlike onCreate, a finish action is only flagged here and shown in onResume. A deep link
		// is also ignored, rather than opening the main screen, once setup is no longer needed.
		if (newIntent != null) {
			String action = newIntent.getAction();
			if (action != null && action.equalsIgnoreCase("action_display_finish")) {
				showFinishOnResume = true;
			} else if (isViewIntent(newIntent)) {
				if (needsSetup()) {
					handleDeepLink(newIntent);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (showFinishOnResume) {
			showFinishOnResume = false;
			androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
			Fragment finishFragment = new SetupUserFinishFragment();
			Bundle args = new Bundle();
			args.putInt("extra_finish_step", 0);
			finishFragment.setArguments(args);
			androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.welcome_activity_container, finishFragment,
					null
			);
			transaction.commit();
		}
	}

	public final boolean isViewIntent(Intent intent) {
		// A VIEW action without a data URI does not count, so handleDeepLink can call getData on
		// either caller's intent and use the result directly.
		return Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null;
	}

	/**
	 * True only when the app is not configured and the stored account email is empty. For example,
	 * an unconfigured app with a saved email returns false.
	 */
	public final boolean needsSetup() {
		if (AppPreferences.isConfigured(getApplicationContext())) {
			return false;
		}
		String account =
				AppPreferences.getAccountEmail(getApplicationContext());
		return account.equals("");
	}

	public final void handleDeepLink(Intent startIntent) {
		Uri data = startIntent.getData();
		// Absent query parameters come back as null, and showSignInFragment leaves those out of
		// the fragment's arguments.
		String username = data.getQueryParameter("username");
		String token = data.getQueryParameter("code");
		String alias = data.getQueryParameter("alias");

		// with a valid username show the access fragment, otherwise close the activity
		if (DeviceUtils.isValidUsername(username)) {
			showSignInFragment(username, token, alias);
		} else {
			closeWithResult();
		}
	}

	/**
	 * Creates the access fragment only when none carries its tag yet. A later call, for example a
	 * deep link through onNewIntent, hands the values to the existing fragment's startSsoSignUp
	 * instead of replacing it.
	 */
	public final void showSignInFragment(String username, String code, String alias) {

		androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();
		Fragment existing = fm.findFragmentByTag(AccessFragment.TAG);
		if (existing == null) {
			AccessFragment accessFragment = new AccessFragment();
			Bundle args = new Bundle();
			// Mode 2 is always set. With all three values null, as from onCreate or
			// onNextRequested, the fragment gets no username, code or alias extras.
			args.putInt("extra_access_mode", 2);
			// pass the deep link values
			if (username != null) {
				args.putString("extra_username",
						username
				);
			}
			if (code != null) {
				args.putString("extra_code",
						code
				);
			}
			if (alias != null) {
				args.putString("extra_alias",
						alias
				);
			}
			accessFragment.setArguments(args);
			androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.welcome_activity_container, accessFragment,
					AccessFragment.TAG);
			// Allowing state loss lets the replace go through even after the activity's state was
			// saved, as can happen when arriving from onNewIntent.
			transaction.commitAllowingStateLoss();
		} else if (existing instanceof AccessFragment) {
			((AccessFragment) existing).startSsoSignUp(username, code, alias);
		}
	}

	@Override
	public void onAccountCreated() {
		// Account creation and sign-in both continue to SetupProfileActivity. Only sign-in also
		// logs an analytics action.
		startActivity(new Intent(WelcomeActivity.this,
				SetupProfileActivity.class
		));
		closeWithResult();
	}

	@Override
	public void onSignedIn() {
		AnalyticsLogger.logUserAction("Welcome Signin Selected");
		startActivity(new Intent(WelcomeActivity.this,
				SetupProfileActivity.class
		));
		closeWithResult();
	}

	@Override
	public void onNextRequested() {
		showSignInFragment(null, null, null);
	}

	@Override
	public void onFailure(ApiException exception) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		// Detail code 714 shows the fixed device-limit text, and any other failure shows the
		// exception's own message. An earlier warning is dismissed first so only one stays open.
		if (exception.detailCode == 714) {
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			alertDialog =
					new WarningDialog(this, R.string.device_limit_reached_description);
		} else {
			String message = exception.getErrorMessage(getApplicationContext());
			if (alertDialog != null) {
				alertDialog.dismiss();
			}
			alertDialog = new WarningDialog(this, message);
		}
		alertDialog.setPositiveButton(R.string.ok);
		alertDialog.show();
	}

	@Override
	public void onSuccess() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// A successful request goes on to SetupMemberActivity rather than SetupProfileActivity.
		startActivity(new Intent(this,
				SetupMemberActivity.class
		));
		closeWithResult();
	}

	@Override
	public void onSetupFinish() {
		// start activities based on the stored mode
		if (AppPreferences.getRunningMode(this) == 2) {
			startActivity(new Intent(this, AdminActivity.class));
			closeWithResult();
		} else if (AppPreferences.getRunningMode(this) == 1) {
			closeWithResult();
		}
	}

}
