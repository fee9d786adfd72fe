package app.db;

import static app.notification.StoredNotifications.insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import app.data.LocationTrace;
import app.data.Update;
import app.dbutil.ResultLists;
import app.device.SessionState;
import app.json.RecordJsonMapper;
import app.json.RequestQueue;
import app.report.ReportRecord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import record.NotificationRecord;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void open() {
        DataStore.openDatabase(context);
    }

    @After
    public void close() {
        DataStore.closeDatabase();
    }

    @Test
    public void readsADeviceAndItsMember() {
        insert("Member", "Id", 4, "AccountId", 1, "CreationTime", 0, "Username", "ana", "Name", "Ana");
        insert("Device", "Id", 9, "MemberId", 4, "UserAgentId", 1, "UserAgentPlatform", "android",
                "UserAgentVersion", "1.90.0", "CreationTime", "2024-05-01 08:00:00", "LastModificationTime", 0,
                "DeviceIdentifier", "abc", "Name", "Ana's phone", "OS", "Android 14", "Blocked", 1, "BlockedRange", "[]");
        insert("Device", "Id", 10, "UserAgentId", 1, "CreationTime", 0, "LastModificationTime", 0,
                "DeviceIdentifier", "parent", "Name", "Parent's phone");

        SessionState device = DataStore.getDevice(context, 9);
        assertEquals("Ana's phone", device.token);
        assertEquals("android", device.carrier);
        assertEquals("1.90.0", device.region);
        assertTrue(device.isIdle());
        assertEquals("Ana", DataStore.getMemberByDeviceId(9, context).name);
        assertEquals(Long.valueOf(10), DataStore.getDeviceIdByIdentifier(context, "parent"));
        List<SessionState> children = DataStore.listDevicesWithMembers(context);
        assertEquals(1, children.size());
        assertEquals(9, children.get(0).startTime);
    }

    @Test
    public void readsADaysLocations() {
        insert("Location", "Id", 1, "DeviceId", 9, "CreationTime", "x", "Type", "Leave", "Latitude", 40.5,
                "Longitude", -3.5, "LocationTime", "2024-05-02 12:30:00", "Accuracy", 20, "WaypointId", 2);
        insert("Location", "Id", 2, "DeviceId", 9, "CreationTime", "x", "Type", "Tracking", "Latitude", 40.6,
                "Longitude", -3.6, "LocationTime", "2024-05-02 11:00:00", "Accuracy", 30);
        insert("Location", "Id", 3, "DeviceId", 9, "CreationTime", "x", "Type", "Emergency", "Latitude", 41,
                "Longitude", -3, "LocationTime", "2024-05-03 12:00:00", "Accuracy", 10);

        List<LocationTrace> day = ResultLists.openAndCreate(context);
        Cursor cursor = DataStore.database.query("Location", DataStore.locationColumns,
                "DeviceId = ? AND date(LocationTime, 'localtime') = ?", new String[]{"9", "2024-05-02"},
                null, null, "LocationTime ASC");
        while (cursor.moveToNext()) {
            day.add(DataStore.cursorToLocation(cursor));
        }
        cursor.close();
        DataStore.closeDatabase();

        assertEquals(2, day.size());
        assertEquals(null, day.get(0).type);
        assertEquals(LocationTrace.TraceType.LEAVE, day.get(1).type);
        assertEquals(40.5, day.get(1).latitude, 0);
        assertEquals(Long.valueOf(2), day.get(1).waypointId);
        assertEquals(LocationTrace.TraceType.EMERGENCY, DataStore.getLastLocation(context, 9).type);
    }

    @Test
    public void readsNotificationsOfACategory() throws Exception {
        insert("Notification", "Id", 1, "DeviceId", 9, "Type", "UnknownWifi", "EventTime", 100,
                "Info", "{\"internalInfo\":\"Cafe\"}", "Pinned", 1, "Category", "Security:Network", "Severity", "high");
        insert("Notification", "Id", 2, "DeviceId", 9, "Type", "DailyDataUsage", "EventTime", 200,
                "Info", "{}", "Category", "Usage:Data");

        Cursor cursor = DataStore.database.query("Notification", DataStore.notificationColumns, "Category IN(?)",
                new String[]{"Security:Network"}, null, null, null);
        assertTrue(cursor.moveToNext());
        ReportRecord record = DataStore.readNotification(cursor);
        assertFalse(cursor.moveToNext());
        cursor.close();

        assertEquals("UnknownWifi", record.type);
        assertEquals("Cafe", record.payload.getString("internalInfo"));
        assertEquals("high", record.severity);
        assertEquals("Security:Network", record.category);
        assertTrue(record.pinned);
        assertFalse(record.read);
    }

    @Test
    public void findsAnEventsNotificationsSinceTheSessionStart() {
        insert("Notification", "Id", 1, "Type", "AppInstalled", "EventTime", 50, "Info", "{\"eventId\":7}");
        insert("Notification", "Id", 2, "Type", "AppInstalled", "EventTime", 150,
                "Info", "{\"eventId\":7,\"userId\":3,\"internalInfo\":\"INSTALLED\"}");
        insert("Notification", "Id", 3, "Type", "AppInstalled", "EventTime", 160, "Info", "{\"eventId\":8}");

        List<ReportRecord> matches = DataStore.queryByField(context, 100, "eventId", 7L);
        assertEquals(1, matches.size());
        assertEquals(Long.valueOf(3), matches.get(0).userId);
    }

    @Test
    public void keepsPendingChanges() {
        NotificationRecord change = new NotificationRecord();
        change.eventId = 7L;
        assertTrue(RequestQueue.mergeUnique(context, RecordJsonMapper.toEnvelope(change, 1), true));
        assertFalse(RequestQueue.mergeUnique(context, RecordJsonMapper.toEnvelope(change, 1), true));
        Cursor queued = DataStore.database.rawQuery("SELECT Path, Parameter FROM RequestQueue", null);
        assertEquals(1, queued.getCount());
        queued.moveToFirst();
        assertEquals("NotificationRecord", queued.getString(0));
        assertEquals("{\"eventId\":7}", queued.getString(1));
        queued.close();

        Update lock = new Update();
        lock.deviceId = 9;
        lock.blocked = true;
        lock.blockSchedules = "[]";
        lock.status = 4;
        AppStore.updateDevice(context, lock);
        AppStore.openDatabase(context);
        Cursor pending = AppStore.database.rawQuery("SELECT ServerId, Method, BlockedRange FROM Device", null);
        assertTrue(pending.moveToFirst());
        assertEquals(9, pending.getLong(0));
        assertEquals(4, pending.getInt(1));
        assertEquals("[]", pending.getString(2));
        pending.close();
        AppStore.closeDatabase();
    }
}
