package app.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.DatabaseUtils;

import app.db.DataStore;
import app.message.NotificationItem;
import app.notification.StoredNotifications;
import app.report.ReportRecord;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RiskCheckFactoryTest extends StoredNotifications {

    private NotificationItem check(long id) throws Exception {
        Cursor cursor = DataStore.database.query("Notification", DataStore.notificationColumns, "Id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        cursor.moveToFirst();
        ReportRecord report = DataStore.readNotification(cursor);
        cursor.close();
        return RiskCheckFactory.runCheck(context, report, 1);
    }

    private static String text(CharSequence text) {
        return text == null ? null : text.toString();
    }

    @Test
    public void eachReportGetsItsFormattersTexts() throws Exception {
        NotificationItem wifi = check(1);
        assertEquals("Connection to an open Wi-Fi network detected", text(wifi.styledTitle));
        assertEquals("SSID: CafeNet", text(wifi.styledText));
        assertEquals("high", wifi.severity);
        assertEquals("Security:Network", wifi.channel);
        NotificationItem app = check(2);
        assertEquals("Malicious app installed", text(app.styledTitle));
        assertEquals("Torch: app installed and the app was blocked", text(app.styledText));
        assertEquals("Ana reached School", text(check(3).styledTitle));

        StoredNotifications.notification(4, "DeviceConfiguration", "Configuration", null,
                "{\"key\":\"LocationMode\",\"value\":\"Disabled\"}", 0, 0);
        StoredNotifications.notification(5, "DailyDataUsage", "Usage:Data", "low",
                "{\"internalInfo\":{\"limit\":5767168,\"zone\":2}}", 0, 0);
        StoredNotifications.notification(6, "OutdatedOS", "Security:Device", "low", "{\"internalInfo\":\"Android 9\"}", 0, 0);
        assertEquals("Ana turned location off", text(check(4).styledTitle));
        assertEquals("Exceeded the limit of 5 MB (zone 2, roaming)", text(check(5).styledText));
        NotificationItem os = check(6);
        assertEquals("The operating system is outdated", text(os.styledTitle));
        assertEquals("Android 9", text(os.styledText));
    }

    @Test
    public void anOutdatedReportDeletesItsNotification() throws Exception {
        ReportRecord report = new ReportRecord();
        report.id = 1;
        report.type = "UnsecuredWifi";
        report.payload = new JSONObject();
        report.timestamp = System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000;

        assertNull(RiskCheckFactory.runCheck(context, report, 1));
        assertEquals(0L, DatabaseUtils.queryNumEntries(DataStore.database, "Notification", "Id = 1"));

        // A privacy report is never active, so its age does not count.
        report.id = 2;
        report.type = "PrivacyLeaks";
        assertEquals("Privacy leaks", text(RiskCheckFactory.runCheck(context, report, 1).styledTitle));
        assertEquals(1L, DatabaseUtils.queryNumEntries(DataStore.database, "Notification", "Id = 2"));
    }
}
