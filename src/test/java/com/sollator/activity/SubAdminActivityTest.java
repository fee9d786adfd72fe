package com.sollator.activity;

import static com.sollator.activity.ConsoleFixture.idle;
import static com.sollator.activity.ConsoleFixture.openSection;
import static com.sollator.activity.ConsoleFixture.syncedAdmin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galdalia.security.R;
import com.sollator.fragment.SettingsEditFragment;

import app.db.DataStore;
import backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SubAdminActivityTest {
    final Context context = RuntimeEnvironment.getApplication();
    BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    static SubAdminActivity subAdmin(Intent intent) {
        SubAdminActivity activity = Robolectric.buildActivity(SubAdminActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    @Test
    public void eachFragmentIdOpensItsScreen() throws Exception {
        ConsoleFixture.parentAccount(context, backend, "Bea");
        Robolectric.setupService(com.sollator.service.SynchronizerService.class).download();
        int[] ids = {2, 6, 7, 8, 9, 11, 12, 13, 14};
        Class<?>[] screens = {app.fragment.CreateWaypointFragment.class, SettingsEditFragment.class,
                app.fragment.PrivacyFragment.class, app.fragment.ChildSettingsFragment.class,
                app.blocklist.AddScheduleFragment.class, app.blocklist.BlockListFragment.class,
                app.notification.fragment.NotificationsFragment.class, app.fragment.GenericWebViewFragment.class,
                app.fragment.ShareLinkFragment.class};
        for (int i = 0; i < ids.length; i++) {
            Intent intent = new Intent(context, SubAdminActivity.class).putExtra("fragment_id", ids[i])
                    .putExtra("extra_device_id", 600L).putExtra("device_id", 600L).putExtra("html", "<p>Hi</p>");
            SubAdminActivity activity = subAdmin(intent);
            assertEquals(screens[i], activity.getSupportFragmentManager()
                    .findFragmentById(R.id.sub_admin_container).getClass());
        }
    }

    @Test
    public void termsAcceptedFromSignUpReturnResultFive() {
        Intent intent = new Intent(context, SubAdminActivity.class).putExtra("fragment_id", 7)
                .putExtra("display_from_sign_up", true);
        SubAdminActivity activity = subAdmin(intent);
        assertEquals(context.getString(R.string.terms_and_privacy_title), activity.mTitleView.getText().toString());

        activity.findViewById(R.id.privacy_fragment_button).performClick();

        assertEquals(5, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void termsAndWebPagesOfflineShowTheRetryDialog() {
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (int id : new int[]{7, 13}) {
            subAdmin(new Intent(context, SubAdminActivity.class).putExtra("fragment_id", id)
                    .putExtra("uri", "https://info.app.example/news"));
            Dialog retry = ShadowDialog.getLatestDialog();
            assertTrue(retry.isShowing());
            assertEquals(context.getString(R.string.error_connectivity),
                    ((TextView) retry.findViewById(R.id.dialog_sollator_title_tv)).getText().toString());
            retry.dismiss();
        }
    }

    @Test
    public void noChildAddChildSharesTheDownloadLink() throws Exception {
        ConsoleFixture.parentAccount(context, backend);
        AdminActivity admin = syncedAdmin();
        assertEquals(ConsoleFixture.EMAIL, ((TextView) admin.findViewById(R.id.no_child_linked_tv)).getText().toString());

        admin.findViewById(R.id.no_child_linked__add_child_bt).performClick();
        SubAdminActivity activity = subAdmin(shadowOf(admin).getNextStartedActivity());
        activity.findViewById(R.id.fragment_add_child_share_link).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(context.getString(R.string.shared_download_link) + "?lang=en", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsShowTheAccountAndAnEditedNameAndEmailAreSavedAndQueued() throws Exception {
        ConsoleFixture.parentAccount(context, backend, "Bea", "Carl");
        AdminActivity admin = syncedAdmin();
        openSection(admin, 4);
        assertEquals("Ann", ((TextView) admin.findViewById(R.id.settings_admin_name_tv)).getText().toString());
        assertEquals(context.getResources().getQuantityString(R.plurals.device_linked, 2, 2),
                ((TextView) admin.findViewById(R.id.settings_device_linked_count_tv)).getText().toString());
        assertEquals(View.VISIBLE, admin.findViewById(R.id.settings_email_options_ll).getVisibility());
        assertTrue(((CompoundButton) admin.findViewById(R.id.settings_report_notification_switch)).isChecked());

        admin.toolbar.getMenu().findItem(R.id.menu_settings_edit).getActionView().performClick();
        SubAdminActivity activity = subAdmin(shadowOf(admin).getNextStartedActivity());
        SettingsEditFragment edit = (SettingsEditFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SettingsEditFragmentTag");
        edit.nameEdit.setText("Anna");
        edit.emailEdit.setText("anna@mail.example");
        activity.toolbar.getMenu().findItem(R.id.menu_settings_edit_save).getActionView().performClick();
        idle();

        assertEquals("anna@mail.example", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.dialog_credentials_changed_email_tv)).getText().toString());
        assertEquals("Anna", DataStore.getAdminByDeviceId(context, 700L).name);
        DataStore.openDatabase(context);
        Cursor queued = DataStore.database.query("RequestQueue", new String[]{"Method", "Path", "Parameter"},
                null, null, null, null, null);
        assertTrue(queued.moveToFirst());
        assertEquals(3, queued.getInt(0));
        assertEquals("Admin", queued.getString(1));
        assertEquals("Anna", new JSONObject(queued.getString(2)).getString("Name"));
        assertEquals("anna@mail.example", new JSONObject(queued.getString(2)).getString("Email"));
        queued.close();
        DataStore.closeDatabase();
    }

    @Test
    public void leavingTheEditWithoutSavingAsksFirst() throws Exception {
        ConsoleFixture.parentAccount(context, backend);
        Robolectric.setupService(com.sollator.service.SynchronizerService.class).download();
        SubAdminActivity activity = subAdmin(new Intent(context, SubAdminActivity.class).putExtra("fragment_id", 6));

        activity.onBackPressed();

        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertEquals(context.getString(R.string.unsaved_changes_description),
                ((TextView) ask.findViewById(R.id.dialog_sollator_description_tv)).getText().toString());
    }
}
