package app.blocklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.data.Profile;
import app.db.DataStore;
import app.dialog.WarningDialog;

import com.galdalia.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleFlowTest extends BackendFixture {

    EditBlockScheduleFragment edit(long scheduleId) {
        return show(new EditBlockScheduleFragment(), "schedule_id", scheduleId);
    }

    @Test
    public void aBedtimeFromTheTemplateIsAddedEditedAndDeleted() throws Exception {
        RecyclerView templates = show(new AddScheduleFragment(), "none", 0).recyclerView;
        templates.layout(0, 0, 480, 800);
        templates.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("[selected 1]", host.calls.toString());

        save(edit(1));
        List<Profile> schedules = DataStore.listBlockSchedules(context);
        assertEquals("Bedtime 72000000 28800000", schedules.get(0).name + " " + schedules.get(0).fromTime + " " + schedules.get(0).thruTime);

        long id = schedules.get(0).id;
        EditBlockScheduleFragment bedtime = edit(id);
        bedtime.readFormIntoSchedule();
        assertEquals(bedtime.originalSchedule, bedtime.editedSchedule);
        bedtime.getView().findViewById(R.id.edit_schedule_to_ll).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        bedtime.readFormIntoSchedule();
        assertNotEquals(bedtime.originalSchedule, bedtime.editedSchedule);
        save(bedtime);
        assertEquals(25200000L, account.rows("BlockSchedule").get(0).getLong("ToTime"));

        bedtime.getView().findViewById(R.id.edit_schedule_delete_bt).performClick();
        ((WarningDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DataStore.listBlockSchedules(context).isEmpty());
    }

    @Test
    public void theLastWeekdayCannotBeSwitchedOff() {
        EditBlockScheduleFragment college = edit(3);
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
        EditBlockScheduleFragment schedule = edit(0);
        schedule.nameInput.setText("Dinner");

        save(schedule);

        assertEquals(context.getString(R.string.schedule_name_already_exists),
                ((WarningDialog) ShadowDialog.getLatestDialog()).message);
        assertEquals(1, account.rows("BlockSchedule").size());
    }
}
