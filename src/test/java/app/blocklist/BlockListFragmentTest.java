package app.blocklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import app.db.AppStore;
import app.dialog.TimeDialog;
import app.fragment.ChildAppListFragment;
import app.fragment.LockDeviceFragment;
import app.ui.AppItem;

import com.galdalia.security.R;
import com.sollator.activity.SubAdminActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BlockListFragmentTest extends BackendFixture {

    /** The queued change of a table in AppStore, as "Blocked BlockedRange BlockedLimitHour". */
    String queued(String table) {
        AppStore.openDatabase(context);
        Cursor cursor = AppStore.database.query(table, null, null, null, null, null, null);
        cursor.moveToFirst();
        String change = cursor.getString(cursor.getColumnIndex("Blocked")) + " "
                + cursor.getString(cursor.getColumnIndex("BlockedRange"))
                + (table.equals("Device") ? " " + cursor.getString(cursor.getColumnIndex("BlockedLimitHour")) : "");
        cursor.close();
        AppStore.closeDatabase();
        return change;
    }

    ChildAppListFragment appsTab() {
        return (ChildAppListFragment) rules().getParentFragmentManager().findFragmentByTag("ApplicationListFragmentTag");
    }

    @Test
    public void blockingAnAppAlwaysQueuesTheChangeAndItsRowShowsBlocked() throws Exception {
        account.order.maxApplications = 5;
        sync();
        ChildAppListFragment apps = appsTab();
        apps.appList.performItemClick(null, 0, 0);
        SubAdminActivity console = open(apps);
        BlockListFragment list = shown(console, "BlockListFragment");
        list.alwaysBlockLayout.performClick();
        save(console);
        confirm();

        assertEquals("1 []", queued("Application"));
        assertEquals("scan_cache", shadowOf(console.getApplication()).getNextStartedService().getAction());
        sync();
        AppItem games = appsTab().appItems.get(0);
        assertEquals("Games " + context.getString(R.string.at_all_times), games.name + " " + games.extraInfo);
        assertTrue(games.locked);
    }

    @Test
    public void anAppOfADeviceWithAStoredScheduleListOpensUnblocked() throws Exception {
        account.order.maxApplications = 5;
        account.rows("Device").get(0).put("BlockedRange", "[]");
        sync();
        ChildAppListFragment apps = appsTab();
        apps.appList.performItemClick(null, 0, 0);
        BlockListFragment list = shown(open(apps), "BlockListFragment");

        assertTrue(list.noBlockRadio.isChecked());
    }

    @Test
    public void aDailyLimitOfOneHourIsSavedForTheDevice() throws Exception {
        sync();
        LockDeviceFragment lock = lockTab();
        lock.blockButton.performClick();
        SubAdminActivity console = open(lock);
        BlockListFragment list = shown(console, "BlockListFragment");
        list.timeLimitLayout.performClick();
        TimeDialog picker = (TimeDialog) ShadowDialog.getLatestDialog();
        picker.timePicker.setHoursSelected(1);
        picker.timePicker.setMinutesSelected(0);
        picker.findViewById(R.id.custom_time_picker_dialog_set_b).performClick();
        save(console);
        confirm();

        assertEquals("1 null 3600", queued("Device"));
    }
}
