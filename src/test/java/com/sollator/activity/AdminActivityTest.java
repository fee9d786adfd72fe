package com.sollator.activity;

import static com.sollator.activity.ConsoleFixture.idle;
import static com.sollator.activity.ConsoleFixture.openSection;
import static com.sollator.activity.ConsoleFixture.openSectionWithoutRow;
import static com.sollator.activity.ConsoleFixture.syncedAdmin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galdalia.security.R;
import com.sollator.service.SynchronizerService;

import app.fragment.FaqFragment;
import app.ui.NavigationDrawerAdapter;
import app.ui.NavigationItem;
import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;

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
public class AdminActivityTest {
    final Context context = RuntimeEnvironment.getApplication();
    BackendServer backend;
    BackendServer.Account account;

    @Before
    public void parentWithTwoChildren() throws Exception {
        backend = BackendServer.start();
        account = ConsoleFixture.parentAccount(context, backend, "Bea", "Carl");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void waitsForTheSyncThenListsBothChildrenAndTheUnreadCount() throws Exception {
        account.rows("Notification").add(new JSONObject().put("Id", 1).put("DeviceId", 600).put("Read", 0));
        AdminActivity activity = Robolectric.buildActivity(AdminActivity.class).setup().get();
        Dialog gate = ShadowDialog.getLatestDialog();
        assertTrue(gate.isShowing());
        assertEquals(0, childTitles(activity).size());

        Robolectric.setupService(SynchronizerService.class).download();
        idle();

        assertFalse(gate.isShowing());
        assertEquals("[Bea's phone, Carl's phone]", childTitles(activity).toString());
        RecyclerView childStrip = activity.findViewById(R.id.admin_toolbar_child_list_rv);
        assertEquals(2, childStrip.getAdapter().getItemCount());
        assertEquals("1", activity.toolbarNotificationIcon.notReadCount.getText().toString());
    }

    @Test
    public void eachDrawerRowShowsItsIconAndOpensItsScreen() throws Exception {
        AdminActivity activity = syncedAdmin();
        assertTrue(shown(activity) instanceof app.fragment.LandingPageAdminFragment);
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        for (int section : new int[]{1, 3, 4, 6}) {
            int position = activity.drawerAdapter.findPositionOf(section);
            activity.drawerRecyclerView.scrollToPosition(position);
            idle();
            assertTrue(((NavigationDrawerAdapter.NavigationHolder) activity.drawerRecyclerView
                    .findViewHolderForAdapterPosition(position)).iconView.isShown());
        }
        int[] sections = {2, 3, 4, 6, 9, 1};
        Class<?>[] screens = {app.fragment.ChildAdminFragment.class, app.fragment.WaypointListFragment.class,
                app.fragment.SettingsFragment.class, FaqFragment.class,
                app.notification.fragment.NotificationsFragment.class, app.fragment.LandingPageAdminFragment.class};
        for (int i = 0; i < sections.length; i++) {
            openSection(activity, sections[i]);
            assertEquals(screens[i], shown(activity).getClass());
            assertEquals(sections[i], activity.currentSection);
        }
    }

    static androidx.fragment.app.Fragment shown(AdminActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.admin_container);
    }

    @Test
    public void faqOfflineShowsTheRetryDialogAndOkGoesHome() throws Exception {
        AdminActivity activity = syncedAdmin();
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        openSection(activity, 6);

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("FaqFragment") instanceof FaqFragment);
        Dialog retry = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.error_connectivity),
                ((TextView) retry.findViewById(R.id.dialog_sollator_title_tv)).getText().toString());
        retry.findViewById(R.id.dialog_sollator_single_positive_b).performClick();
        idle();
        assertFalse(retry.isShowing());
        assertEquals(1, activity.currentSection);
    }

    @Test
    public void shareOpensTheChooserWithTheLink() throws Exception {
        AdminActivity activity = syncedAdmin();

        openSectionWithoutRow(activity, 7);
        AlertDialog dialog = activity.shareDialog;
        assertEquals(context.getString(R.string.other),
                ((app.ui.ShareListAdapter.ShareOption) dialog.getListView().getAdapter().getItem(1)).label);
        dialog.getListView().performItemClick(null, 1, 1);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(context.getString(R.string.share_url) + "?lang=en"));
        assertEquals(1, activity.currentSection);
    }

    @Test
    public void callDialsTheSupportNumber() throws Exception {
        AdminActivity activity = syncedAdmin();

        openSectionWithoutRow(activity, 8);

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:555010000", dial.getDataString());
    }

    @Test
    public void billingShowsThePlanUnpaidEvenAfterBuying() throws Exception {
        AdminActivity activity = syncedAdmin();

        openSectionWithoutRow(activity, 5);
        TextView status = activity.findViewById(R.id.in_app_billing_status_tv);
        assertEquals(context.getString(R.string.plan_unpaid), status.getText().toString());

        activity.findViewById(R.id.in_app_billing_buy_b).performClick();
        idle();
        assertEquals(context.getString(R.string.plan_unpaid), status.getText().toString());
    }

    static List<String> childTitles(AdminActivity activity) {
        List<String> titles = new ArrayList<>();
        for (NavigationItem item : activity.drawerItems) {
            if (item.itemId == 2) {
                titles.add(item.title);
            }
        }
        return titles;
    }
}
