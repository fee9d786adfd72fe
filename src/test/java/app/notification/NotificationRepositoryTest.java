package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import app.crashlytics.DeviceStatusProvider;
import app.db.DataStore;
import app.message.NotificationItem;
import app.util.PreferenceStore;

import holder.CacheHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import telroria.NotificationTask;

@RunWith(RobolectricTestRunner.class)
public class NotificationRepositoryTest extends StoredNotifications {

    private static long count(String table) {
        return DatabaseUtils.queryNumEntries(DataStore.database, table);
    }

    @Test
    public void storedReportsBecomeItems() {
        StoredNotifications.notification(4, "UnsecuredWifi", "Security:Network", "high",
                "{\"internalInfo\":\"Airport\"}", 0, 0);
        NotificationRepository repository = new NotificationRepository(context);

        // Rows of one type in a category collapse into one item that counts them.
        List<NotificationItem> items = repository.getNotificationsForCategories(
                Arrays.asList("Security:Network", "Security:Apps"));
        assertEquals(2, items.size());
        assertEquals("2 notifications", items.get(0).styledText.toString());
        assertEquals(4, items.get(0).action.getType());
        assertEquals(2, repository.getNotificationsForType("UnsecuredWifi").size());

        repository.deleteByType("UnsecuredWifi");
        assertEquals(0, repository.getNotificationsForType("UnsecuredWifi").size());

        CacheHolder row = new CacheHolder();
        row.resourceId = "alert-7";
        row.ruleId = 3L;
        row.info = "{}";
        DeviceStatusProvider provider = new DeviceStatusProvider(context, 18);
        new NotificationTask(provider, 1).apply(row);
        assertEquals(1, count("SystemNotification"));
        new NotificationTask(provider, 0).apply(row);
        assertEquals(0, count("SystemNotification"));
    }

    @Test
    public void anEventAlreadyStoredInTheSessionIsNotQueuedAgain() {
        PreferenceStore.preferences(context).edit().putString("device", "{\"startTime\":0}").commit();
        StoredNotifications.notification(5, "BlockVoIP", "Security:Network", "low", "{\"eventId\":77}", 0, 0);
        NotificationRepository repository = new NotificationRepository(context);

        assertFalse(repository.insertIfAbsent(77L, false, null, null));
        assertEquals(0, count("RequestQueue"));
        assertTrue(repository.insertIfAbsent(78L, false, null, null));
        assertEquals(1, count("RequestQueue"));
    }
}
