package app.notification.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.db.DataStore;
import app.dialog.WarningDialog;
import app.message.NotificationItem;
import app.notification.StoredNotifications;
import backend.BackendServer;

import com.galdalia.security.R;
import com.sollator.activity.AdminActivity;
import com.sollator.activity.ConsoleFixture;
import com.sollator.service.SynchronizerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private AdminActivity console;
    private NotificationsFragment fragment;

    @Before
    public void open() throws Exception {
        backend = BackendServer.start();
        ConsoleFixture.parentAccount(context, backend);
        DataStore.openDatabase(context);
        StoredNotifications.wifiAppAndGeofence();
        StoredNotifications.notification(8, "OutdatedOS", "Security:Device", "low", "{}", 0, 1);
        DataStore.closeDatabase();
        console = ConsoleFixture.syncedAdmin();
        DataStore.openDatabase(context);
    }

    @After
    public void close() {
        DataStore.closeDatabase();
        backend.stop();
    }

    private void shown() {
        fragment = (NotificationsFragment) console.getSupportFragmentManager().findFragmentById(R.id.admin_container);
    }

    private void tapNotification(long id) {
        shownTitles();
        for (int i = 0; i < fragment.adapter.items.size(); i++) {
            if (fragment.adapter.items.get(i).id == id) {
                fragment.recyclerView.findViewHolderForAdapterPosition(i).itemView
                        .findViewById(R.id.notification_item_simple_main_layout).performClick();
            }
        }
    }

    private List<String> shownTitles() {
        RecyclerView list = fragment.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.notification_item_simple_title_tv);
            if (title == null) {
                title = list.getChildAt(i).findViewById(R.id.notification_item_section_tv);
            }
            titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void sectionNineListsTheNotificationsUnderNewAndSwipeDeletesOne() throws Exception {
        ConsoleFixture.openSection(console, 9);
        shown();
        assertEquals(List.of("The operating system is outdated", "New",
                "Connection to an open Wi-Fi network detected", "Malicious app installed", "Ana reached School"),
                shownTitles());
        NotificationItem app = fragment.adapter.items.get(3);
        assertEquals("Torch: app installed and the app was blocked", app.styledText.toString());

        // A finger slides the Wi-Fi row from the right edge to the left one.
        View wifiRow = fragment.recyclerView.findViewHolderForAdapterPosition(2).itemView;
        float y = wifiRow.getTop() + wifiRow.getHeight() / 2f;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            fragment.recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, action, 470 - i * 45, y, 0));
        }
        ConsoleFixture.idle();

        assertEquals(0L, DatabaseUtils.queryNumEntries(DataStore.database, "Notification", "Id = 1"));
        assertEquals(List.of("The operating system is outdated", "New", "Malicious app installed",
                "Ana reached School"), shownTitles());

        // The server has kept it, unchanged since the sync that brought it.
        backend.accounts.get(ConsoleFixture.EMAIL).rows("Notification").add(new JSONObject().put("Id", 1)
                .put("DeviceId", 9).put("CreationTime", 0).put("LastModificationTime", 0));
        Robolectric.setupService(SynchronizerService.class).download();
        assertEquals(0L, DatabaseUtils.queryNumEntries(DataStore.database, "Notification", "Id = 1"));
    }

    @Test
    public void theBellOpensTheListWhoseClearAsksThenDeletesTheUnpinnedOnes() {
        assertEquals(View.VISIBLE, console.toolbarNotificationIcon.getVisibility());
        console.toolbarNotificationIcon.performClick();
        ConsoleFixture.idle();
        shown();
        fragment.deleteMenuItem.getActionView().performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4L, DatabaseUtils.queryNumEntries(DataStore.database, "Notification"));

        ((WarningDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        ConsoleFixture.idle();

        assertEquals(1L, DatabaseUtils.queryNumEntries(DataStore.database, "Notification"));
        assertEquals(List.of("The operating system is outdated"), shownTitles());
    }

    @Test
    public void anEmergencyRowOpensItsPlaceInAMapsApp() {
        StoredNotifications.insert("Location", "Id", 32, "DeviceId", 9, "CreationTime", 0, "Type", "Emergency",
                "Latitude", 40.5, "Longitude", -3.5, "LocationTime", "2024-05-02 13:00:00", "Accuracy", 20);
        StoredNotifications.notification(9, "Location", "Location", "high", "{}", 32, 0);
        ConsoleFixture.openSection(console, 9);
        shown();

        tapNotification(9);

        assertEquals("geo:40.5,-3.5?q=40.5,-3.5(Label+Name)",
                shadowOf(console).getNextStartedActivity().getData().toString());
    }

    @Test
    public void aLinkThatNoInstalledAppOpensLeavesTheListOpen() {
        StoredNotifications.notification(9, "UnsecuredWifi", "Security:Network", "high",
                "{\"internalInfo\":\"Lobby\",\"externalLink\":\"https://help.example/wifi\"}", 0, 0);
        ConsoleFixture.openSection(console, 9);
        shown();
        shadowOf(console.getApplication()).checkActivities(true);

        tapNotification(9);

        assertEquals(null, shadowOf(console).getNextStartedActivity());
        assertTrue(fragment.isResumed());
    }
}
