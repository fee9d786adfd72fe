package app.notification.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.db.DataStore;
import app.dialog.WarningDialog;
import app.image.ImageCache;
import app.message.NotificationItem;
import app.notification.StoredNotifications;

import com.galdalia.security.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    /**
     * A host with an action bar and a bitmap cache, as the parent console's screens have.
     */
    public static class Host extends AppCompatActivity implements ImageCache {
        final HashMap<String, Bitmap> bitmaps = new HashMap<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_MaterialComponents_Light_DarkActionBar);
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new NotificationsFragment(), NotificationsFragment.TAG).commitNow();
        }

        @Override
        public Bitmap get(String key) {
            return bitmaps.get(key);
        }

        @Override
        public void put(String key, Bitmap bitmap) {
            bitmaps.put(key, bitmap);
        }

        @Override
        public void clear() {
            bitmaps.clear();
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<Host> controller;
    private NotificationsFragment fragment;

    @Before
    public void open() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DataStore.openDatabase(context);
        StoredNotifications.wifiAppAndGeofence();
        StoredNotifications.notification(8, "OutdatedOS", "Security:Device", "low", "{}", 0, 1);
        controller = Robolectric.buildActivity(Host.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (NotificationsFragment) controller.get().getSupportFragmentManager()
                .findFragmentByTag(NotificationsFragment.TAG);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        DataStore.closeDatabase();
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
    public void listsStoredNotificationsUnderNewAndSwipeDeletesOne() {
        assertEquals(List.of("The operating system is outdated", "New",
                "Connection to an open Wi-Fi network detected", "Malicious app installed", "Ana reached School"),
                shownTitles());
        NotificationItem app = fragment.adapter.items.get(3);
        assertEquals("Torch: app installed and the app was blocked", app.styledText.toString());

        RecyclerView.ViewHolder wifiRow = fragment.recyclerView.findViewHolderForAdapterPosition(2);
        new SwipeDeleteCallback(context, fragment.adapter).onSwiped(wifiRow, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0L, DatabaseUtils.queryNumEntries(DataStore.database, "Notification", "Id = 1"));
        assertEquals(List.of("The operating system is outdated", "New", "Malicious app installed",
                "Ana reached School"), shownTitles());
    }

    @Test
    public void clearAsksThenDeletesTheUnpinnedNotifications() {
        fragment.deleteMenuItem.getActionView().performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4L, DatabaseUtils.queryNumEntries(DataStore.database, "Notification"));

        ((WarningDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1L, DatabaseUtils.queryNumEntries(DataStore.database, "Notification"));
        assertEquals(List.of("The operating system is outdated"), shownTitles());
    }
}
