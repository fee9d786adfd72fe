package app.fragment;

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
import android.widget.TextView;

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
        assertEquals("Ana", text(console, R.id.child_settings_name_tv));
        assertEquals("Ana's phone", text(console, R.id.child_settings_device_tv));
        assertEquals("01 May 2024", text(console, R.id.child_settings_linked_time_tv));

        settings.deleteButton.performClick();
        settings.dialog.positiveButton.performClick();
        idle();

        assertTrue(device.get("DeletionTime") instanceof Long);
        assertNotNull(DataStore.getDevice(context, 600).model);
        assertTrue(console.isFinishing());
    }

    static String text(SubAdminActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
