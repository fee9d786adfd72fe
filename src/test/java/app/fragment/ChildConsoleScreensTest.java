package app.fragment;

import static app.fragment.ChildScreensTest.at;
import static app.fragment.ChildScreensTest.row;
import static app.fragment.ChildScreensTest.text;
import static com.sollator.activity.ConsoleFixture.idle;
import static com.sollator.activity.ConsoleFixture.openSection;
import static com.sollator.activity.ConsoleFixture.syncedAdmin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galdalia.security.R;
import com.sollator.activity.AdminActivity;
import com.sollator.activity.ConsoleFixture;
import com.sollator.activity.SubAdminActivity;

import app.db.DataStore;
import app.util.AppPreferences;
import backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A child's screens opened from the console, on a child (device 600, member Ana) synced from the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChildConsoleScreensTest {
    final Context context = RuntimeEnvironment.getApplication();
    BackendServer backend;
    BackendServer.Account account;

    @Before
    public void parentWithAna() throws Exception {
        backend = BackendServer.start();
        account = ConsoleFixture.parentAccount(context, backend, "Ana");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void usageTabWithoutAnAppUsageLimitOpensOnTodaysCalls() throws Exception {
        account.rows("CallLog").add(call(1, 1, "600111222", at(0, 9, 0), 65).put("ContactName", "Zoe"));
        account.rows("CallLog").add(call(2, 2, "600333444", at(0, 11, 0), 30));
        account.rows("CallLog").add(call(3, 3, "600555666", at(0, 13, 0), 0));
        account.rows("CallLog").add(call(4, 1, "600777888", at(1, 13, 0), 10));
        account.order.callLogLimit = 1;
        account.order.historyDays = 7;
        AdminActivity admin = syncedAdmin();
        openSection(admin, 2);
        ChildAdminFragment child = (ChildAdminFragment) admin.getSupportFragmentManager().findFragmentByTag("ChildAdminFragmentTag600");
        child.tabLayout.getTabAt(1).select();
        idle();

        ChildPhoneUsageFragment usage = (ChildPhoneUsageFragment) child.pagerAdapter.fragments.get(1);
        ChildCallLogFragment calls = (ChildCallLogFragment) usage.getChildFragmentManager().findFragmentByTag("ChildCallLogFragmentTag");
        ListView list = calls.callLogList;
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("600555666", text(row(list, 0), R.id.call_log_list_item_number_tv));
        assertEquals("Missed", text(row(list, 0), R.id.call_log_list_item_duration_tv));
        assertEquals("Outgoing call", text(row(list, 1), R.id.call_log_list_item_type_tv));
        assertEquals("Zoe", text(row(list, 2), R.id.call_log_list_item_number_tv));
    }

    static JSONObject call(long id, int type, String number, String startedTime, int duration) throws Exception {
        return new JSONObject().put("Id", id).put("DeviceId", 600).put("CreationTime", 0).put("Type", type)
                .put("Number", number).put("StartedTime", startedTime).put("Duration", duration);
    }

    @Test
    public void settingsDeviceRowShowsTheChildsDeviceAndUnlinkRemovesItHereAndOnTheServer() throws Exception {
        JSONObject device = account.rows("Device").get(1);
        device.put("CreationTime", "2024-05-01 12:00:00");
        // The parent's device runs in mode 2.
        AppPreferences.setRunningMode(context, 2);
        AdminActivity admin = syncedAdmin();
        openSection(admin, 4);
        ((LinearLayout) admin.findViewById(R.id.settings_child_list_ll)).getChildAt(0).performClick();
        SubAdminActivity console = Robolectric.buildActivity(SubAdminActivity.class,
                shadowOf(admin).getNextStartedActivity()).setup().get();
        idle();
        ChildSettingsFragment settings = (ChildSettingsFragment) console.getSupportFragmentManager()
                .findFragmentByTag("ChildSettingsFragment");
        View screen = settings.getView();
        assertEquals("Ana", text(screen, R.id.child_settings_name_tv));
        assertEquals("Ana's phone", text(screen, R.id.child_settings_device_tv));
        assertEquals("01 May 2024", text(screen, R.id.child_settings_linked_time_tv));

        settings.deleteButton.performClick();
        settings.dialog.positiveButton.performClick();
        idle();

        assertTrue(device.get("DeletionTime") instanceof Long);
        assertNotNull(DataStore.getDevice(context, 600).model);
        assertTrue(console.isFinishing());
    }
}
