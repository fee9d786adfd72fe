/*
 * Hosts one admin sub-screen chosen by the fragment_id extra and moves between fragments in
 * sub_admin_container. onCreate adds the first fragment and title, and the schedule and waypoint
 * callbacks push later fragments under named back-stack entries. onBackPressed and the home button
 * read those names, tags and the top fragment's unsaved state, then either pop or show a
 * WarningDialog whose listener pops later. Titles go through the overridden setTitle methods into
 * a toolbar TextView, and mPendingToolbarTitle carries a title from onBackPressed to
 * DiscardAndRestoreListener. It also handles cropped photos, account updates and location results
 * for CreateWaypointFragment.
 */
package com.sollator.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.PhotoCropActivity;
import app.blocklist.AddScheduleFragment;
import app.blocklist.BlockListFragment;
import app.blocklist.EditBlockScheduleFragment;
import app.blocklist.ScheduleListener;
import app.blocklist.SchedulesListFragment;
import app.dialog.CredentialsChangedDialog;
import app.dialog.WarningDialog;
import app.fragment.ChildSettingsFragment;
import app.fragment.CreateWaypointFragment;
import app.fragment.GenericWebViewFragment;
import app.fragment.PrivacyFragment;
import app.fragment.ShareLinkFragment;
import app.fragment.WaypointDetailFragment;
import app.location.LocationTracker2;
import app.notification.fragment.NotificationsFragment;
import app.util.AnalyticsLogger;
import app.util.DeviceUtils;

import com.sollator.fragment.SettingsEditFragment;
import com.sollator.ui.PermissionDialog;
import com.galdalia.security.R;

import androidx.appcompat.app.ActionBar;

import app.location.NetworkLocationEvent;

import java.io.File;
import java.util.ArrayList;

import androidx.core.app.NavUtils;

/**
 * Implements the waypoint detail, settings edit and schedule listener interfaces plus
 * LocationTracker2's connection callbacks, so it receives their callbacks directly.
 */
public class SubAdminActivity extends PhotoCropActivity implements WaypointDetailFragment.WaypointDetailListener, SettingsEditFragment.OnSettingsEditListener, ScheduleListener, LocationTracker2.ConnectionCallbacks {

	/**
	 * Toolbar text view that shows the title; the action bar's own title is kept blank.
	 */
	public TextView mTitleView;
	public ActionBar mActionBar;

	/**
	 * Set by onAccountUpdated and held so onDestroy can close it.
	 */
	public CredentialsChangedDialog mConfirmDialog;
	/**
	 * Most recently created warning dialog; each new dialog replaces the reference, and onDestroy
	 * closes the one held.
	 */
	public WarningDialog mWarningDialog;
	/**
	 * Set by onActivityResult for request code 2 and consumed in onPostResume, which then rechecks
	 * location permission in CreateWaypointFragment.
	 */
	public boolean mWaypointActivityPending = false;
	/**
	 * Set for request code 3, the location resolution started by EnableLocationListener, and
	 * consumed in onPostResume.
	 */
	public boolean mSettingsEditActivityPending = false;
	/**
	 * String resource id of a title to show once the user confirms leaving; -1 means none is
	 * pending.
	 */
	public int mPendingToolbarTitle = -1;

	/**
	 * Member whose photo is being picked; 0 after onPhotoClick. It survives recreation through
	 * onSaveInstanceState.
	 */
	public long mMemberId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sub_admin);

		toolbar = (Toolbar) findViewById(R.id.sub_admin_toolbar);

		mTitleView = findViewById(R.id.sub_admin_toolbar_title);

		// Toolbar setup must come before getSupportActionBar() is read on the next line. setTitle() only writes
		// once both mTitleView and mActionBar are set.
		setSupportActionBar(toolbar);

		mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}

		// On recreation the FragmentManager restores the fragments itself; adding them again would
		// place duplicates in the container.
		if (savedInstanceState != null) {
			// Fragments already created
			return;
		}

		Bundle extras = getIntent().getExtras();
		// With no extras no fragment is added and the container stays empty.
		if (extras == null) {
			return;
		}

		// getInt gives 0 when fragment_id is absent; 0 matches no case, so nothing is shown.
		int fragmentId = extras.getInt("fragment_id");
		boolean displayFromSignUp = extras.getBoolean("display_from_sign_up", false);
		String extraUri = extras.getString("uri");
		String extraHtml = extras.getString("html");
		String extraTitle = extras.getString("title");
		long deviceId = extras.getLong("extra_device_id");

		FragmentManager fragmentManager = getSupportFragmentManager();
		switch (fragmentId) {
			case 2:

				// The default of -1 selects create mode with empty arguments; any other id is
				// passed on and the edit title is used.
				long editedWaypointId = extras.getLong("waypoint_database_id", -1);
				Fragment fragmentCreateWaypoint;
				if (editedWaypointId == -1) {
					fragmentCreateWaypoint = new CreateWaypointFragment();
					fragmentCreateWaypoint.setArguments(new Bundle());
					setTitle(R.string.title_activity_create_waypoint);
				} else {
					fragmentCreateWaypoint = new CreateWaypointFragment();
					Bundle args = new Bundle();
					args.putSerializable("extra_current_waypoint_id", editedWaypointId);
					fragmentCreateWaypoint.setArguments(args);
					setTitle(R.string.edit_place);
				}
				FragmentTransaction ftCreateWaypoint = fragmentManager.beginTransaction();
				ftCreateWaypoint.replace(R.id.sub_admin_container, fragmentCreateWaypoint, "CreateWayPointFragmentTag");
				ftCreateWaypoint.commit();
				break;
			case 3:
				long waypointId = extras.getLong("waypoint_database_id", -1);
				WaypointDetailFragment fragmentWaypointDetail = new WaypointDetailFragment();
				Bundle argsWaypointDetail = new Bundle();
				argsWaypointDetail.putLong("extra_waypoint_id", waypointId);
				fragmentWaypointDetail.setArguments(argsWaypointDetail);
				FragmentTransaction ftWaypointDetail = fragmentManager.beginTransaction();
				ftWaypointDetail.replace(R.id.sub_admin_container, fragmentWaypointDetail, "WaypointDetailFragmentTag");
				ftWaypointDetail.commit();
				setTitle(R.string.place);
				break;
			case 8:
				Fragment fragmentSettings = new ChildSettingsFragment();
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				Bundle argsSettings = new Bundle();
				// deviceId is 0 when extra_device_id was not supplied.
				argsSettings.putLong("extra_device_id", deviceId);
				fragmentSettings.setArguments(argsSettings);
				transaction.replace(R.id.sub_admin_container, fragmentSettings, "ChildSettingsFragment");
				transaction.commit();
				setTitle(R.string.settings);
				AnalyticsLogger.setScreen(this, "ChildSettingsFragment");
				break;
			case 14:
				Fragment fragmentShareLink = new ShareLinkFragment();
				FragmentTransaction ftShareLink = fragmentManager.beginTransaction();
				ftShareLink.replace(R.id.sub_admin_container, fragmentShareLink, ShareLinkFragment.TAG);
				ftShareLink.commit();
				setTitle(R.string.add_child);
				break;
			case 13:
				GenericWebViewFragment fragmentWebView = new GenericWebViewFragment();
				FragmentTransaction ftWebView = fragmentManager.beginTransaction();
				ftWebView.replace(R.id.sub_admin_container, fragmentWebView, GenericWebViewFragment.TAG);
				Bundle argsWebView = new Bundle();
				argsWebView.putString("uri", extraUri);
				argsWebView.putString("html", extraHtml);
				fragmentWebView.setArguments(argsWebView);
				ftWebView.commit();
				// Uses the CharSequence overload, so the caller's title text is shown as given.
				setTitle(extraTitle);
				break;
			case 7:
				PrivacyFragment privacyFragment = new PrivacyFragment();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.replace(R.id.sub_admin_container, privacyFragment, "PrivacyFragment");
				Bundle argsPrivacy = new Bundle();
				argsPrivacy.putBoolean("display_from_sign_up", displayFromSignUp);
				privacyFragment.setArguments(argsPrivacy);
				ft.commit();
				// The sign-up flow gets the terms title; otherwise the privacy policy title is
				// shown.
				if (displayFromSignUp)
					setTitle(R.string.terms_and_privacy_title);
				else
					setTitle(R.string.privacy_policy);
				break;
			case 9:
				Fragment fragmentAddSchedule = new AddScheduleFragment();
				FragmentTransaction ftAddSchedule = fragmentManager.beginTransaction();
				ftAddSchedule.replace(R.id.sub_admin_container, fragmentAddSchedule, "AddScheduleFragment");
				ftAddSchedule.commit();
				// Setting toolbar title
				setTitle(R.string.add_schedule_title);

				AnalyticsLogger.setScreen(this, "AddScheduleFragment");
				break;
			case 10:
				// getLong gives 0 when schedule_id is absent, and that 0 is passed to the
				// fragment.
				Long schedule_id = extras.getLong("schedule_id");
				Fragment fragmentEditBlockSchedule = new EditBlockScheduleFragment();
				FragmentTransaction ftEditBlockSchedule = fragmentManager.beginTransaction();
				Bundle argsEditBlockSchedule = new Bundle();
				argsEditBlockSchedule.putLong("schedule_id", schedule_id);
				fragmentEditBlockSchedule.setArguments(argsEditBlockSchedule);
				ftEditBlockSchedule.replace(R.id.sub_admin_container, fragmentEditBlockSchedule, "EditBlockScheduleFragmentTag");
				ftEditBlockSchedule.commit();
				setTitle(R.string.block_schedule);

				AnalyticsLogger.setScreen(this, "EditBlockScheduleFragment");
				break;
			case 11:
				Fragment fragmentBlockList = new BlockListFragment();
				FragmentTransaction ftBlockList = fragmentManager.beginTransaction();
				ftBlockList.replace(R.id.sub_admin_container, fragmentBlockList, "BlockListFragment");
				Bundle argsBlockList = new Bundle();
				long extra_application_id = extras.getLong("application_id", 0L);
				long extra_device_id = extras.getLong("device_id", 0L);
				// An application id takes precedence. For example, application_id 5 with device_id
				// 9 passes both ids and shows the app title. Application_id 0 with device_id 9
				// passes only the device id and shows the device title. If both are 0, the
				// arguments stay empty and the title is unchanged.
				if (extra_application_id != 0) {
					argsBlockList.putLong("extra_application_id", extra_application_id);
					argsBlockList.putLong("extra_device_id", extra_device_id);
					setTitle(R.string.block_app_title);
				} else if (extra_device_id != 0) {
					argsBlockList.putLong("extra_device_id", extra_device_id);
					setTitle(R.string.block_device_title);
				}
				fragmentBlockList.setArguments(argsBlockList);
				ftBlockList.commit();
				break;
			case 12:
				Fragment notificationsFragment = new NotificationsFragment();
				FragmentTransaction ftNotifications = fragmentManager.beginTransaction();
				ftNotifications.replace(R.id.sub_admin_container, notificationsFragment, NotificationsFragment.TAG);
				ftNotifications.commit();
				// Setting toolbar title
				setTitle(R.string.notifications);

				AnalyticsLogger.setScreen(this, "NotificationsFragment");
				break;
			case 6:
				Fragment fragmentSettingsEdit = new SettingsEditFragment();
				FragmentTransaction ftSettingsEdit = fragmentManager.beginTransaction();
				ftSettingsEdit.replace(R.id.sub_admin_container, fragmentSettingsEdit, "SettingsEditFragmentTag");
				ftSettingsEdit.commit();
				setTitle(R.string.edit_settings);
				break;
		}
	}

	@Override
	public void onPostResume() {
		// Work recorded by onActivityResult runs here, after onResume has completed, so the
		// fragment in the container can act on it.
		super.onPostResume();

		// Each flag is cleared before use so a result is handled once; if both are set, the second
		// waits for the next resume.
		if (mWaypointActivityPending) {
			mWaypointActivityPending = false;
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sub_admin_container);
			if (fragment instanceof CreateWaypointFragment) {
				CreateWaypointFragment createWaypointFragment =
						(CreateWaypointFragment) fragment;
				createWaypointFragment.checkLocationPermission();
			}
		} else if (mSettingsEditActivityPending) {
			mSettingsEditActivityPending = false;

			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sub_admin_container);
			// Only CreateWaypointFragment acts on the result; with any other fragment on top, the
			// result is dropped.
			if (fragment instanceof CreateWaypointFragment) {
				CreateWaypointFragment createWaypointFragment =
						(CreateWaypointFragment) fragment;
				if (!createWaypointFragment.checkLocationPermission()) {
					if (createWaypointFragment.isLocationEnabled()) {
						createWaypointFragment.startLocationUpdates();
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only records which request returned; the fragment work happens in onPostResume. Other
		// codes go only to the superclass.
		if (requestCode == 2) {
			mWaypointActivityPending = true;
		} else if (requestCode == 3) {
			mSettingsEditActivityPending = true;
		}
	}

	/**
	 * Decides whether back may pop. When BlockListFragment is in the manager (findFragmentByTag
	 * also finds fragments held by back-stack entries), the top entry's name picks the rule. An
	 * add-schedule or schedule-list entry pops freely, and an edit-schedule entry pops only if the
	 * edited schedule equals the original. With no entries, the block list's hasChanges() decides.
	 * Without a block list, back pops unless the settings edit fragment exists, which gets the
	 * settings dialog.
	 */
	@Override
	public void onBackPressed() {
		boolean doPop = false;
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment blockListFragment = fragmentManager.findFragmentByTag("BlockListFragment");
		BlockListFragment frag = null;
		boolean is_child_fragment = false;

		if (blockListFragment != null) {
			frag = (BlockListFragment) fragmentManager.findFragmentByTag("BlockListFragment");
			int tree_count = fragmentManager.getBackStackEntryCount();
			if (tree_count > 0) {
				String name = fragmentManager
						.getBackStackEntryAt(tree_count - 1).getName();
				// show_add_schedule is compared ignoring case, while show_block_schedule_list must
				// match exactly.
				if (name != null && (name.equalsIgnoreCase("show_add_schedule") || name.equals("show_block_schedule_list"))) {
					doPop = true;
					is_child_fragment = true;
				} else if (name != null && name.equalsIgnoreCase("show_edit_schedule")) {
					EditBlockScheduleFragment editScheduleFragment =
							(EditBlockScheduleFragment) fragmentManager.findFragmentByTag("EditBlockScheduleFragmentTag");
					boolean hasChanges = false;
					if (editScheduleFragment != null) {
						// readFormIntoSchedule() runs before the comparison, so the equals check
						// sees the state after the form is read.
						editScheduleFragment.readFormIntoSchedule();
						hasChanges = !editScheduleFragment.editedSchedule.equals(editScheduleFragment.originalSchedule);
					}
					if (!hasChanges) {
						doPop = true;
					} else {
						//has changes warning
						showUnsavedChangesDialog();
					}
				}
			} else {
				if (!frag.hasChanges()) {
					doPop = true;
				} else {
					//has changes warning
					showUnsavedChangesDialog();
				}
			}
		} else {
			if (fragmentManager.findFragmentByTag("SettingsEditFragmentTag") == null) {
				doPop = true;
			} else {
				showUnsavedSettingsDialog();
			}
		}

		if (doPop) {
			// super.onBackPressed() pops the stack or finishes the activity, and
			// executePendingTransactions() applies it now, so the tag lookups below see the new
			// top.
			super.onBackPressed();
			fragmentManager.executePendingTransactions();
		}

		// Set the correct title for the fragment that should be on top when popping the stack
		if (fragmentManager.findFragmentByTag("WaypointDetailFragmentTag") != null) {
			mPendingToolbarTitle = R.string.place;
		} else if (fragmentManager.findFragmentByTag("AddScheduleFragment") != null) {
			mPendingToolbarTitle = R.string.add_schedule_title;
		} else if (frag != null && is_child_fragment) {
			// lockType 1 picks the app title and any other value the device title;
			// is_child_fragment limits this to add-schedule and schedule-list entries.
			mPendingToolbarTitle = frag.lockType == 1 ?
					R.string.block_app_title : R.string.block_device_title;
		}

		// The title is applied here only after a real pop; when a dialog was shown instead, it
		// stays in mPendingToolbarTitle for DiscardAndRestoreListener.
		if (doPop && mPendingToolbarTitle != -1) {
			setTitle(mPendingToolbarTitle);
			mPendingToolbarTitle = -1;
		}
	}

	/**
	 * Handles only the toolbar home button, returning true for it and false for any other item.
	 * The fragment in the container decides what happens: a discard dialog, finishing the activity
	 * (web view), or a pop. With an empty back stack, the pop becomes navigate-up.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			boolean doPop = false;
			FragmentManager fragmentManager = getSupportFragmentManager();
			Fragment fragment = fragmentManager.findFragmentById(R.id.sub_admin_container);
			Fragment frag = fragment;
			if (frag instanceof CreateWaypointFragment) {
				if (((CreateWaypointFragment) frag).nameEdited) {
					// Warn about unsaved changes
					mWarningDialog = new WarningDialog(this, R.string.unsaved_changes_description);
					mWarningDialog.setNegativeButton(R.string.cancel);
					// DiscardAndPopListener performs the same pop-or-up step as below once the
					// user confirms.
					mWarningDialog.setPositiveButton(R.string.leave_anyway, new DiscardAndPopListener(this, mWarningDialog));
					mWarningDialog.show();
				} else {
					doPop = true;
				}
			} else if (frag instanceof BlockListFragment) {
				if (((BlockListFragment) frag).hasChanges()) {
					// Warn about unsaved changes
					showUnsavedChangesDialog();
				} else {
					doPop = true;
				}
			} else if (frag instanceof SettingsEditFragment) {
				// The settings editor always asks, with no check for changes.
				showUnsavedSettingsDialog();
			} else if (frag instanceof EditBlockScheduleFragment) {
				EditBlockScheduleFragment editScheduleFragment = (EditBlockScheduleFragment) frag;
				// Reads the form first so that editedSchedule reflects the current input before it
				// is compared with originalSchedule.
				editScheduleFragment.readFormIntoSchedule();
				if (!editScheduleFragment.editedSchedule.equals(editScheduleFragment.originalSchedule)) {
					//Warn about unsaved changes
					mWarningDialog = new WarningDialog(this, R.string.unsaved_changes_description);
					mWarningDialog.setNegativeButton(R.string.cancel);
					mWarningDialog.setPositiveButton(R.string.leave_anyway, new DiscardScheduleListener(this, mWarningDialog));
					mWarningDialog.show();
				} else {
					doPop = true;
				}
			} else if (frag instanceof AddScheduleFragment || frag instanceof SchedulesListFragment) {
				// The title is set from the BlockListFragment's lockType before the pop; lockType
				// 1 picks the app title.
				Fragment blockListFragment = fragmentManager.findFragmentByTag("BlockListFragment");
				if (blockListFragment != null) {
					int mode = ((BlockListFragment) blockListFragment).lockType;
					mTitleView.setText(mode == 1 ? R.string.block_app_title : R.string.block_device_title);
					// Blanks the action bar title so only mTitleView shows text, as setTitle does.
					mActionBar.setTitle("");
				}
				doPop = true;
			} else if (frag instanceof GenericWebViewFragment) {
				// The web view screen closes the whole activity instead of popping.
				finish();
			} else {
				doPop = true;
			}

			if (doPop) {
				// When getBackStackEntryCount() is zero there is nothing to pop, so navigation goes up.
				if (fragmentManager.getBackStackEntryCount() > 0) {
					fragmentManager.popBackStack();
					fragmentManager.executePendingTransactions();
					// Restore the title when the waypoint details are on top again
					if (fragmentManager.findFragmentByTag("WaypointDetailFragmentTag") != null) {
						mTitleView.setText(R.string.place);
						mActionBar.setTitle("");
					}
				} else {
					// Nothing left to pop, navigate up
					NavUtils.navigateUpFromSameTask(this);
				}
			}

			// The home press counts as handled in every branch, including when only a dialog was
			// shown.
			return true;
		}
		return false;
	}

	/**
	 * Closes any open warning dialog, then shows an unsaved-changes prompt whose confirm button
	 * runs DiscardAndRestoreListener; the cancel button gets no listener here.
	 */
	public final void showUnsavedChangesDialog() {
		if (mWarningDialog != null) {
			mWarningDialog.dismiss();
		}
		mWarningDialog = new WarningDialog(this, R.string.unsaved_changes_description);
		mWarningDialog.setNegativeButton(R.string.cancel);
		mWarningDialog.setPositiveButton(R.string.leave_anyway,
				new DiscardAndRestoreListener(this, mWarningDialog));
		mWarningDialog.show();
	}

	/**
	 * Confirm runs DiscardSettingsListener, which pops or navigates up without touching the title.
	 */
	public final void showUnsavedSettingsDialog() {
		mWarningDialog = new WarningDialog(this, R.string.unsaved_changes_description);
		mWarningDialog.setNegativeButton(R.string.cancel);
		mWarningDialog.setPositiveButton(R.string.leave_anyway,
				new DiscardSettingsListener(this, mWarningDialog));
		mWarningDialog.show();
	}

	/**
	 * Shows the location-not-enabled warning with cancel turned off, so back or an outside touch
	 * cannot close it. The user must choose enable (EnableLocationListener) or leave the screen
	 * (DismissAndPopListener).
	 */
	@Override
	public void onError(NetworkLocationEvent locationEvent) {
		mWarningDialog = new WarningDialog(this, R.string.warning_location_not_enabled_dialog_description);
		mWarningDialog.setPositiveButton(R.string.enable, new EnableLocationListener(this, mWarningDialog, locationEvent));
		mWarningDialog.setNegativeButton(R.string.warning_location_not_enabled_dialog_ok, new DismissAndPopListener(this, mWarningDialog));
		mWarningDialog.setCancelable(false);
		mWarningDialog.show();
	}

	@Override
	public void onConnected() {

	}

	public void onPermissionChanged(PermissionDialog.PermissionType perm) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes dialogs that are still showing when the activity is destroyed.
		if (mConfirmDialog != null) {
			mConfirmDialog.dismiss();
			mConfirmDialog = null;
		}
		if (mWarningDialog != null) {
			mWarningDialog.dismiss();
		}
	}

	@Override
	public void onPhotoClick() {
		// 0 stands for the admin's own photo, so onPhotoReady saves it as edit_admin_photo unless
		// a member entry has id 0.
		mMemberId = 0;
		launchPicker();
	}

	@Override
	public void onMemberClick(long memberId) {
		// Stored so onPhotoReady can attach the cropped photo to this member's entry.
		mMemberId = memberId;
		launchPicker();
	}

	/**
	 * Runs after cropping. It copies the SettingsEditFragment's field values and member list, then
	 * pops that fragment. It moves the cropped file into the profile photo directory under a name
	 * chosen by mMemberId. Finally it installs a new SettingsEditFragment built from the copied
	 * values, so the form keeps its input along with the new photo.
	 */
	@Override
	public void onPhotoReady() {
		FragmentManager fragmentManager = getSupportFragmentManager();

		SettingsEditFragment settingsEditFragment =
				(SettingsEditFragment) fragmentManager.findFragmentByTag("SettingsEditFragmentTag");

		String name = null;
		String username = null;
		String email = null;
		String password = null;
		ArrayList<SettingsEditFragment.MemberEditInfo> memberEditInfoList = null;
		String photoUri = null;

		// Without a settings editor, every copied value stays null and the new fragment gets only
		// the photo argument set.
		if (settingsEditFragment != null) {
			name = settingsEditFragment.nameEdit.getText().toString();
			username = settingsEditFragment.usernameEdit.getText().toString();
			email = settingsEditFragment.emailEdit.getText().toString();
			password = settingsEditFragment.passwordEdit.getText().toString();
			if (settingsEditFragment.photoUri != null) {
				photoUri = settingsEditFragment.photoUri.toString();
			}
			memberEditInfoList = settingsEditFragment.members;
			fragmentManager.popBackStack();
		}

		boolean isMember = false;

		if (memberEditInfoList != null) {
			for (SettingsEditFragment.MemberEditInfo info : memberEditInfoList) {
				// A matching entry gets the renamed file's Uri, and croppedUri is pointed at the
				// new file as well.
				if (info.memberId == mMemberId) {
					String path = DeviceUtils.getProfilePhotoDir(this).getAbsolutePath();

					// For example, member id 42 gives "edit_member_photo_42". The cropped
					// photo that croppedUri names is renamed to that name.
					String fileName = "edit_member_photo_".concat(Long.toString(mMemberId));
					File croppedPhotoFile = new File(croppedUri.getPath());
					File photoFile = new File(path, fileName);
					croppedPhotoFile.renameTo(photoFile);

					info.photoUri = croppedUri = Uri.fromFile(photoFile);

					isMember = true;
				}
			}
		}
		// For the admin photo, the renamed file's Uri goes into extra_photo_uri. For a member, the
		// editor's earlier photoUri (possibly null) is kept, and the member's new photo travels in
		// the member list.
		SettingsEditFragment fragment = new SettingsEditFragment();
		Bundle args = new Bundle();
		// Used the cropped image
		if (!isMember) {
			String path = DeviceUtils.getProfilePhotoDir(this).getAbsolutePath();
			File croppedPhotoFile = new File(croppedUri.getPath());
			File photoFile = new File(path, "edit_admin_photo");
			croppedPhotoFile.renameTo(photoFile);

			croppedUri = Uri.fromFile(photoFile);
			args.putString("extra_photo_uri", croppedUri.toString());
		} else {
			args.putString("extra_photo_uri", photoUri);
		}
		args.putString("extra_name", name);
		args.putString("extra_username", username);
		args.putString("extra_email", email);
		args.putString("extra_password", password);
		args.putParcelableArrayList("extra_member_edit_info_list", memberEditInfoList);
		fragment.setArguments(args);

		// replace() without addToBackStack puts the new editor in the popped one's place instead
		// of adding a back-stack entry.
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.sub_admin_container, fragment, "SettingsEditFragmentTag");
		ft.commit();
	}

	/**
	 * Empties the profile photo directory (files first, then the directory) and then leaves the
	 * editor. It leaves at once when no credentials changed; otherwise it leaves once the
	 * CredentialsChangedDialog's button is pressed or the dialog is dismissed.
	 */
	@Override
	public void onAccountUpdated(final boolean changedUsername, final boolean changedPassword) {
		File photoDir = DeviceUtils.getProfilePhotoDir(this);
		File[] photoFiles = photoDir.listFiles();
		// listFiles() returns null when the directory is missing or cannot be read, so the loop is
		// skipped.
		if (photoFiles != null) {
			for (File photoFile : photoFiles) {
				photoFile.delete();
			}
		}
		photoDir.delete();
		if (changedUsername || changedPassword) {
			View.OnClickListener l = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					if (fragmentManager.getBackStackEntryCount() > 0) {
						fragmentManager.popBackStack();
					} else {
						// Nothing left to pop, navigate up
						NavUtils.navigateUpFromSameTask(SubAdminActivity.this);
					}
				}
			};

			// Dialog mode is 1 when both username and password changed, 2 for username only, and 3
			// for password only.
			if (changedUsername && changedPassword) {
				mConfirmDialog = new CredentialsChangedDialog(SubAdminActivity.this,
						1, l);
			} else if (changedUsername) {
				mConfirmDialog = new CredentialsChangedDialog(SubAdminActivity.this,
						2, l);
			} else {
				mConfirmDialog = new CredentialsChangedDialog(SubAdminActivity.this,
						3, l);
			}

			// Leaving also runs on dismiss, so closing the dialog without its button still leaves
			// the screen.
			mConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					FragmentManager fragmentManager = getSupportFragmentManager();
					if (fragmentManager.getBackStackEntryCount() > 0) {
						fragmentManager.popBackStack();
					} else {
						// Nothing left to pop, navigate up
						NavUtils.navigateUpFromSameTask(SubAdminActivity.this);
					}
				}
			});

			mConfirmDialog.show();
		} else {
			FragmentManager fragmentManager = getSupportFragmentManager();
			if (fragmentManager.getBackStackEntryCount() > 0) {
				fragmentManager.popBackStack();
			} else {
				// Nothing left to pop, navigate up
				NavUtils.navigateUpFromSameTask(this);
			}
		}
	}

	/**
	 * Pushes an EditBlockScheduleFragment under the entry name show_edit_schedule, which
	 * onBackPressed uses to check for unsaved edits. A null id leaves the arguments empty.
	 */
	@Override
	public void onScheduleSelected(Long schedule_id) {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragmentEditSchedule = new EditBlockScheduleFragment();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Bundle args = new Bundle();
		if (schedule_id != null) {
			args.putLong("schedule_id", schedule_id);
		}
		setTitle(R.string.block_schedule);
		fragmentEditSchedule.setArguments(args);
		transaction.replace(R.id.sub_admin_container, fragmentEditSchedule, "EditBlockScheduleFragmentTag");
		transaction.addToBackStack("show_edit_schedule");
		transaction.commit();

		AnalyticsLogger.setScreen(this, "EditBlockScheduleFragment");
	}

	/**
	 * If a block list exists and no add-schedule fragment does, this pushes AddScheduleFragment as
	 * show_add_schedule. Otherwise it pushes a new EditBlockScheduleFragment with no arguments as
	 * show_edit_schedule. These entry names drive onBackPressed's rules.
	 */
	@Override
	public void onEditFinished() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment blockListFragment = fragmentManager.findFragmentByTag("BlockListFragment");
		Fragment addScheduleFragment = fragmentManager.findFragmentByTag("AddScheduleFragment");
		FragmentTransaction transaction;
		if (blockListFragment != null && addScheduleFragment == null) {
			Fragment addScheduleFrag = new AddScheduleFragment();
			transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.sub_admin_container, addScheduleFrag, "AddScheduleFragment");
			transaction.addToBackStack("show_add_schedule");
			transaction.commit();
			// Setting toolbar title
			setTitle(R.string.add_schedule_title);

			AnalyticsLogger.setScreen(this, "AddScheduleScheduleFragment");
		} else {
			Fragment fragmentEditBlockSchedule = new EditBlockScheduleFragment();
			transaction = fragmentManager.beginTransaction();
			transaction.replace(R.id.sub_admin_container, fragmentEditBlockSchedule, "EditBlockScheduleFragmentTag");
			transaction.addToBackStack("show_edit_schedule");
			transaction.commit();
			setTitle(R.string.block_schedule);

			AnalyticsLogger.setScreen(this, "EditBlockScheduleFragment");
		}
	}

	/**
	 * Pushes SchedulesListFragment as show_block_schedule_list, an entry that onBackPressed pops
	 * without asking.
	 */
	@Override
	public void onEditCancelled() {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragmentBlockSchedule = new SchedulesListFragment();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.sub_admin_container, fragmentBlockSchedule, "SchedulesListFragment");
		transaction.addToBackStack("show_block_schedule_list");
		transaction.commit();
		setTitle(R.string.time_settings);

		AnalyticsLogger.setScreen(this, "SchedulesListFragment");
	}

	/**
	 * Only the id is used; the title, snippet and coordinates are ignored. The editor is pushed,
	 * so popping returns to the waypoint detail, whose title DiscardAndPopListener and the home
	 * handler restore.
	 */
	@Override
	public void onWaypointEditRequested(long id, String title, String snippet, double latitude, double longitude) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment fragmentCreateWaypoint;

		fragmentCreateWaypoint = new CreateWaypointFragment();
		Bundle args = new Bundle();
		args.putSerializable("extra_current_waypoint_id", id);
		fragmentCreateWaypoint.setArguments(args);

		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.sub_admin_container, fragmentCreateWaypoint, "CreateWayPointFragmentTag");
		ft.addToBackStack("CreateWayPointFragmentTag");
		ft.commit();
		setTitle(R.string.edit_place);
	}

	@Override
	public void onWaypointDetailStart() {
		// Not implemented
	}

	/**
	 * The deleted waypoint's screen is left by popping, or by navigating up when the back stack is
	 * empty.
	 */
	@Override
	public void onWaypointDeleted() {
		FragmentManager fragmentManager = getSupportFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
		} else {
			// Nothing left to pop, navigate up
			NavUtils.navigateUpFromSameTask(this);
		}
	}

	/**
	 * Calls made before onCreate has set both mTitleView and mActionBar are ignored.
	 */
	@Override
	public void setTitle(CharSequence title) {
		if (mTitleView != null && mActionBar != null) {
			mTitleView.setText(title);
			// The title is shown by the toolbar's own text view, so clear the action bar title
			mActionBar.setTitle("");
		}
	}

	@Override
	public void setTitle(int titleId) {
		if (mTitleView != null && mActionBar != null) {
			mTitleView.setText(titleId);
			// The title is shown by the toolbar's own text view, so clear the action bar title
			mActionBar.setTitle("");
		}
	}

	/**
	 * Only positive ids are saved; for 0, onRestoreInstanceState gets getLong's default of 0 and
	 * leaves mMemberId unchanged.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (mMemberId > 0) {
			outState.putLong("extra_member_id_for_photo", mMemberId);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		long memberId = savedInstanceState.getLong("extra_member_id_for_photo");
		if (memberId > 0) {
			mMemberId = memberId;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Forward the result to the create waypoint fragment
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sub_admin_container);
		// The permission result is passed on only when CreateWaypointFragment fills the container;
		// other fragments do not receive it here.
		if (fragment instanceof CreateWaypointFragment) {
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
