/*
 * Runs device setup for an unlinked device, opening GaldaliaFlutterActivity with the alias action
 * on first creation. It hosts a CreateChildFragment that collects a child name and a cropped
 * photo. Submitting a name starts a ConfigLoadTask with the name and PNG photo bytes. Its
 * onSuccess starts a SetupTask with the returned Member, and onSetupComplete starts a sync and
 * opens WelcomeActivity. Errors from either task dismiss the progress dialog and show a warning or
 * info dialog, and onDestroy cancels both tasks and dismisses any open dialogs.
 */
package com.sollator.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sollator.service.SynchronizerService;
import com.sollator.ui.PermissionDialog;
import com.galdalia.security.R;

import app.api.ApiException;
import app.base.PhotoCropActivity;
import app.data.Member;
import app.dialog.InfoDialog;
import app.dialog.WarningDialog;
import app.fragment.CreateChildFragment;
import app.loader.ConfigLoadTask;
import app.setup.SetupTask;
import app.util.AnalyticsLogger;
import app.util.AppPreferences;
import app.util.DeviceUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class SetupProfileActivity extends PhotoCropActivity implements
        CreateChildFragment.OnChildCreatedListener, InfoDialog.InfoDialogListener,
        ConfigLoadTask.Callback, SetupTask.Callback {

    //region UI Stuff
    public LinearLayout headerLayout;
    public LinearLayout rootLayout;

    public androidx.appcompat.app.ActionBar navigationToggle;

    public ProgressDialog progressDialog;
    public WarningDialog errorDialog;
    public InfoDialog disabledAccountDialog;

    //endregion

    public ConfigLoadTask createChildTask;

    public SetupTask photoUploadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // An already linked device skips setup. No layout is set, so the view fields stay null.
        if (AppPreferences.isDeviceLinked(getApplicationContext())) {

            // the app already configured; close this activity
            finish();

        } else {

            setContentView(R.layout.activity_setup_profile);

            // initialize toolbar
            toolbar = (Toolbar) findViewById(R.id.setup_profile_toolbar_tb);
            setSupportActionBar(toolbar);

            navigationToggle = getSupportActionBar();

            // initialize ui elements
            headerLayout = (LinearLayout) findViewById(R.id.setup_profile_header_ll);
            rootLayout = (LinearLayout) findViewById(R.id.setup_profile_root_ll);

            String title = getResources().getString(R.string.configure_device);

            // The default title is cleared so only the custom toolbar TextView shows text.
            setTitle("");
            TextView toolbarTitleTv = (TextView) findViewById(R.id.setup_profile_toolbar_title_tv);
            toolbarTitleTv.setText(title);

            // Only on first creation, so a recreation such as after rotation does not launch the
            // Flutter screen again.
            if (savedInstanceState == null) {
                // display flutter activity
                Intent intent = new Intent(this, GaldaliaFlutterActivity.class);
                // The "alias" action tells GaldaliaFlutterActivity which entry to show.
                intent.setAction("alias");
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                finish();
            }
            return true;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // cancel(true) asks each background task to stop and interrupts it if it is running.
        if (createChildTask != null) {
            createChildTask.cancel(true);
        }

        if (photoUploadTask != null) {
            photoUploadTask.cancel(true);
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        if (disabledAccountDialog != null && disabledAccountDialog.isShowing()) {
            disabledAccountDialog.dismiss();
        }

        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    @Override
    public void onPhotoReady() {
        FragmentManager fm = getSupportFragmentManager();

        CreateChildFragment createChildFragment = (CreateChildFragment) fm.findFragmentByTag("CreateChildFragmentTag");
        // When the fragment already exists, its photo is replaced in place. The cropped file is
        // decoded into a Drawable, and on an IOException the add-photo placeholder is shown
        // instead.
        if (createChildFragment != null) {

            if ((createChildFragment.photoUri = Uri.parse(croppedUri.toString())) != null) {

                Drawable d;
                try (InputStream in = createChildFragment.context.getContentResolver().openInputStream(createChildFragment.photoUri)) {
                    d = Drawable.createFromStream(in, createChildFragment.photoUri.toString());
                } catch (IOException e) {
                    d = androidx.core.content.res.ResourcesCompat.getDrawable(createChildFragment.getResources(), R.drawable.ic_add_photo, null);
                }

                createChildFragment.photoView.setImageDrawable(d);
            }

        } else {

            // Otherwise a new fragment receives the photo URI as an argument and replaces the
            // container content.
            createChildFragment = new CreateChildFragment();

            Bundle args = new Bundle();
            args.putString("extra_photo_uri", croppedUri.toString());

            createChildFragment.setArguments(args);

            FragmentTransaction ft = fm.beginTransaction();

            ft.replace(R.id.setup_profile_container_fl, createChildFragment, "CreateChildFragmentTag");
            // allows to navigate back to the root view
            ft.addToBackStack("CreateChildFragmentTag");

            ft.commit();
        }
    }

    @Override
    public void onPermissionChanged(PermissionDialog.PermissionType type) {
        // no-op
    }

    public final void showError(String errorMessage) {

        // Any earlier error dialog is dismissed first, so errorDialog refers to the one now shown.
        if (errorDialog != null) {
            errorDialog.dismiss();
        }

        errorDialog = new WarningDialog(this, errorMessage);
        errorDialog.setPositiveButton(R.string.ok);
        errorDialog.show();
    }

    @Override
    public void onInfoButtonClick() {
        // no-op
    }

    @Override
    public void onCreateChildShown() {

        // change background
        rootLayout.setBackgroundResource(R.drawable.toolbar_gradient);
        headerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {

        // When at most one back-stack entry remains, the Up arrow is hidden before the default
        // back handling pops it.
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            if (fm.getBackStackEntryCount() <= 1) {
                if (navigationToggle != null) {
                    navigationToggle.setDisplayHomeAsUpEnabled(false);
                }
            }
        }

        super.onBackPressed();
    }

    @Override
    public void onChildNameSubmitted(String childName) {
        // The dialog cannot be cancelled by the user. It stays open until onProfileCreated,
        // onError, onSetupComplete, onSetupFailed or onDestroy dismisses it.
        progressDialog = new ProgressDialog(SetupProfileActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getResources().getString(R.string.adding_device));
        progressDialog.show();

        // log the event
        AnalyticsLogger.logUserAction("Setup Profile Create Child Selected");

        // Stays null when no photo was cropped or it could not be decoded, and the task is then
        // given null.
        byte[] photoBytes = null;
        if (croppedUri != null) {

            Drawable d = null;
            try (InputStream in = getContentResolver().openInputStream(croppedUri)) {
                d = Drawable.createFromStream(in, croppedUri.toString());
            } catch (IOException e) {
                // no-op
            }

            if (d != null) {
                photoBytes = DeviceUtils.bitmapToPngBytes(d);
            }
        }

        // A new ConfigLoadTask starts only if none exists or the last one has finished, so submits
        // made while one is running start no second task.
        if (createChildTask == null || createChildTask.getStatus() == AsyncTask.Status.FINISHED) {
            createChildTask = new ConfigLoadTask(this, this, childName, photoBytes);
            createChildTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onProfileCreated() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Moves on to SetupMemberActivity and closes this screen through closeWithResult.
        startActivity(new Intent(this, SetupMemberActivity.class));
        closeWithResult();
    }

    @Override
    public void onSuccess(ConfigLoadTask.LoadResult result) {

        // The cropped image file is removed after a successful load; its contents were already
        // read into bytes before the task started.
        if (croppedUri != null) {
            // delete cropped file if exists
            File croppedImgFile = new File(croppedUri.getPath());
            if (croppedImgFile.exists()) {
                croppedImgFile.delete();
            }
        }

        // start the setup task
        Member member = result.config;
        if (member != null) {
            // The same guard as for the config task: a SetupTask starts only when no earlier one
            // is still running.
            if (photoUploadTask == null || photoUploadTask.getStatus() == AsyncTask.Status.FINISHED) {
                photoUploadTask = new SetupTask(this, member, this);
                photoUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else {
            if (photoUploadTask == null || photoUploadTask.getStatus() == AsyncTask.Status.FINISHED) {
                photoUploadTask = new SetupTask(this, member, this);
                photoUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }


    @Override
    public void onError(ConfigLoadTask.LoadResult result) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // The error text carried by the load result becomes the dialog message.
        showError(result.error);
    }

    @Override
    public void onSetupComplete() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        SynchronizerService.startSync(this, "2");

        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.setAction("action_display_finish");
        startActivity(intent);

        // Closing happens after WelcomeActivity has been started with action_display_finish.
        closeWithResult();
    }

    @Override
    public void onSetupFailed(ApiException error) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // Detail code 714 shows the device-limit warning and 717 the account-disabled info dialog;
        // any other code shows the exception's own message.
        if (error.detailCode == 714) {
            errorDialog = new WarningDialog(this, R.string.device_limit_reached_description);
            errorDialog.setPositiveButton(R.string.ok);
            errorDialog.show();
        } else if (error.detailCode == 717) {
            disabledAccountDialog = new InfoDialog(this, R.string.account_disabled,
                    R.string.account_disabled_desc, R.string.ok, true);

            disabledAccountDialog.show();
        } else {
            showError(error.getErrorMessage(this));
        }
    }
}
