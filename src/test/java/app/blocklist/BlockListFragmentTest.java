package app.blocklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import app.db.AppStore;
import app.dialog.TimeDialog;
import app.dialog.WarningDialog;
import app.db.DataStore;

import com.galdalia.security.R;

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

    void confirm() {
        ((WarningDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void blockingAnAppAlwaysQueuesTheChangeAndItsRowShowsBlocked() throws Exception {
        sync();
        BlockListFragment list = show(new BlockListFragment(), "extra_application_id", 20, "extra_device_id", 10);
        list.alwaysBlockLayout.performClick();
        save(list);
        confirm();

        assertEquals("1 []", queued("Application"));
        assertEquals("scan_cache", shadowOf(host.getApplication()).getNextStartedService().getAction());
        sync();
        assertTrue(DataStore.getApplicationById(context, 20).isBlockedAlways());
    }

    @Test
    public void aDailyLimitOfOneHourIsSavedForTheDevice() throws Exception {
        sync();
        BlockListFragment list = show(new BlockListFragment(), "extra_device_id", 10);
        list.timeLimitLayout.performClick();
        TimeDialog picker = (TimeDialog) ShadowDialog.getLatestDialog();
        picker.timePicker.setHoursSelected(1);
        picker.timePicker.setMinutesSelected(0);
        picker.findViewById(R.id.custom_time_picker_dialog_set_b).performClick();
        save(list);
        confirm();

        assertEquals("1 null 3600", queued("Device"));
    }
}
