package app.blocklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import app.data.Profile;
import app.db.DataStore;
import app.dialog.WarningDialog;

import com.galdalia.security.R;
import com.sollator.activity.SubAdminActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScheduleFlowTest extends BackendFixture {

    SubAdminActivity console(int fragmentId, String key, long id) {
        return console(new Intent(context, SubAdminActivity.class).putExtra("fragment_id", fragmentId).putExtra(key, id));
    }

    @Test
    public void aBedtimeFromTheTemplateIsAddedEditedAndDeleted() throws Exception {
        sync();
        SubAdminActivity console = console(11, "device_id", 10);
        BlockListFragment list = shown(console, "BlockListFragment");
        list.scheduleLayout.performClick();
        click(list.scheduleList, 0);
        click(((AddScheduleFragment) shown(console, "AddScheduleFragment")).recyclerView, 1);
        save(console);

        Profile bedtime = DataStore.listBlockSchedules(context).get(0);
        assertEquals("Bedtime 72000000 28800000", bedtime.name + " " + bedtime.fromTime + " " + bedtime.thruTime);
        assertTrue(list.pendingAdds.contains(String.valueOf(bedtime.id)));

        click(list.scheduleList, 2);
        click((RecyclerView) shown(console, "SchedulesListFragment").getView(), 1);
        EditBlockScheduleFragment form = shown(console, "EditBlockScheduleFragmentTag");
        form.readFormIntoSchedule();
        assertEquals(form.originalSchedule, form.editedSchedule);
        form.getView().findViewById(R.id.edit_schedule_to_ll).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        form.readFormIntoSchedule();
        assertNotEquals(form.originalSchedule, form.editedSchedule);
        save(console);
        assertEquals(25200000L, account.rows("BlockSchedule").get(0).getLong("ToTime"));

        click((RecyclerView) shown(console, "SchedulesListFragment").getView(), 1);
        ((EditBlockScheduleFragment) shown(console, "EditBlockScheduleFragmentTag")).getView()
                .findViewById(R.id.edit_schedule_delete_bt).performClick();
        confirm();
        assertTrue(DataStore.listBlockSchedules(context).isEmpty());
    }

    @Test
    public void theLastWeekdayCannotBeSwitchedOff() {
        EditBlockScheduleFragment college = shown(console(10, "schedule_id", 3), "EditBlockScheduleFragmentTag");
        college.mondayToggle.performClick();
        college.tuesdayToggle.performClick();
        college.wednesdayToggle.performClick();
        college.thursdayToggle.performClick();
        assertTrue(college.fridayToggle.isChecked());

        college.fridayToggle.performClick();

        assertTrue(college.fridayToggle.isChecked());
        assertFalse(college.repeatAllDaysCheckBox.isChecked());
    }

    @Test
    public void aNameAnotherScheduleHasIsRefused() throws Exception {
        row("BlockSchedule", "Id", 1001, "AccountId", account.id, "Name", "Dinner", "FromTime", 0, "ToTime", 1,
                "Monday", true, "Tuesday", true, "Wednesday", true, "Thursday", true, "Friday", true,
                "Saturday", true, "Sunday", true);
        sync();
        SubAdminActivity console = console(10, "schedule_id", 0);
        ((EditBlockScheduleFragment) shown(console, "EditBlockScheduleFragmentTag")).nameInput.setText("Dinner");

        save(console);

        assertEquals(context.getString(R.string.schedule_name_already_exists),
                ((WarningDialog) ShadowDialog.getLatestDialog()).message);
        assertEquals(1, account.rows("BlockSchedule").size());

        // Added on the server since the sync: only the server knows the name.
        row("BlockSchedule", "Id", 1002, "AccountId", account.id, "Name", "Lunch", "DeletionTime", JSONObject.NULL);
        ((EditBlockScheduleFragment) shown(console, "EditBlockScheduleFragmentTag")).nameInput.setText("Lunch");
        save(console);
        assertEquals(2, account.rows("BlockSchedule").size());
    }
}
