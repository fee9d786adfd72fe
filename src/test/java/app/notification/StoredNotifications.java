package app.notification;

import android.content.ContentValues;
import android.content.Context;

import app.db.DataStore;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Test data: the child Ana (device 9) and her notifications, written straight into the tables the
 * sync fills. Call with the database open; tests that extend this class get it open with
 * wifiAppAndGeofence() stored.
 */
public abstract class StoredNotifications {

    public static final long NOW = System.currentTimeMillis();

    public final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void open() {
        DataStore.openDatabase(context);
        wifiAppAndGeofence();
    }

    @After
    public void close() {
        DataStore.closeDatabase();
    }

    public static void insert(String table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        DataStore.database.insert(table, null, values);
    }

    public static void notification(long id, String type, String category, String severity, String info,
                                    long resourceId, int pinned) {
        insert("Notification", "Id", id, "DeviceId", 9, "ResourceId", resourceId, "Type", type, "EventTime", NOW - id,
                "Info", info, "Pinned", pinned, "Category", category, "Severity", severity);
    }

    /**
     * A Wi-Fi alert (1), an app alert (2) and a geofence arrival (3), all unread.
     */
    public static void wifiAppAndGeofence() {
        insert("Member", "Id", 4, "AccountId", 1, "CreationTime", 0, "Username", "ana", "Name", "Ana");
        insert("Device", "Id", 9, "MemberId", 4, "UserAgentId", 1, "CreationTime", 0, "LastModificationTime", 0,
                "DeviceIdentifier", "abc", "Name", "Ana's phone");
        insert("Application", "Id", 21, "DeviceId", 9, "CreationTime", 0, "LastModificationTime", 0,
                "AppIdentifier", "com.example.torch", "Name", "Torch");
        insert("Waypoint", "Id", 2, "AccountId", 1, "CreationTime", 0, "LastModificationTime", 0, "Name", "School",
                "Address", "Main St", "Latitude", 40.5, "Longitude", -3.5);
        insert("Location", "Id", 31, "DeviceId", 9, "CreationTime", 0, "Type", "Reach", "Latitude", 40.5,
                "Longitude", -3.5, "LocationTime", "2024-05-02 12:30:00", "Accuracy", 20, "WaypointId", 2);
        notification(1, "UnsecuredWifi", "Security:Network", "high", "{\"internalInfo\":\"CafeNet\"}", 0, 0);
        notification(2, "MaliciousAppInstalled", "Security:Apps", "medium",
                "{\"internalInfo\":\"INSTALLED|APP_BLOCKED\"}", 21, 0);
        notification(3, "Location", "Location", "low", "{}", 31, 0);
    }
}
