package app.fragment;

import static org.junit.Assert.assertEquals;

import app.blocklist.BackendFixture;

import com.galdalia.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LockDeviceFragmentTest extends BackendFixture {

    @Test
    public void theDeviceLockTabShowsTheActiveSchedule() throws Exception {
        row("BlockSchedule", "Id", 1001, "AccountId", account.id, "Name", "School", "FromTime", 0, "ToTime", 86399000,
                "Monday", true, "Tuesday", true, "Wednesday", true, "Thursday", true, "Friday", true,
                "Saturday", true, "Sunday", true);
        account.rows("Device").get(0).put("Blocked", true).put("BlockedRange", "[{\"blockScheduleId\":1001}]");
        sync();

        LockDeviceFragment lock = lockTab();

        assertEquals(context.getString(R.string.device_locked_schedule), lock.statusTitle.getText().toString());
        assertEquals(context.getString(R.string.device_locked_schedule_active_info) + "\nSchool",
                lock.infoText2.getText().toString());
    }
}
