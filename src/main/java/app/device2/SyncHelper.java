package app.device2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.sollator.service.SynchronizerService;

import app.api.ApiClient;
import app.db.DataStore;
import app.device.SessionState;
import app.json.CacheRecord;
import app.json.RequestQueue;
import app.util.AppPreferences;
import app.util.SystemInfo;

import org.json.JSONException;

/**
 * Writes changes for the backend into the RequestQueue table as rows of a local table: method 1
 * adds the row, 3 updates the row with its Id, 2 deletes it. Each change starts the upload.
 */
public class SyncHelper {

    /** Queues the row given as columns and values (a null value is left out). */
    public static void queue(Context context, int method, String table, Object... columnsAndValues) {
        try {
            RequestQueue.mergeUnique(context, new CacheRecord(method, table, ApiClient.json(columnsAndValues).toString()), false);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        SynchronizerService.start(context, new Intent(context, SynchronizerService.class).setAction("scan_cache"));
    }

    /** Sets a device's configuration value; showNotification tells the parent about the change. */
    public static void updateServerConfig(Context context, long deviceId, String key, String value, boolean showNotification) {
        DataStore.openDatabase(context);
        Cursor cursor = DataStore.database.query("DeviceConfiguration", new String[]{"Id"}, "DeviceId = ? AND Key = ?",
                new String[]{String.valueOf(deviceId), key}, null, null, null);
        Long id = cursor.moveToFirst() ? cursor.getLong(0) : null;
        cursor.close();
        DataStore.closeDatabase();
        queue(context, id == null ? 1 : 3, "DeviceConfiguration", "Id", id, "DeviceId", deviceId, "Key", key,
                "Value", value, "ShowNotification", showNotification);
    }

    /** This device's own configuration value, e.g. a policy the user removed. */
    public static void reportPolicyState(Context context, String key, String value, boolean showNotification) {
        SessionState device = AppPreferences.getDevice(context);
        if (device != null) {
            updateServerConfig(context, device.startTime, key, value, showNotification);
        }
    }

    public static void insertWaypointAddition(Context context, String name, String note, double latitude, double longitude, int radius) {
        insertWaypointUpdate(context, null, name, note, latitude, longitude, radius);
    }

    /** Without an id, the waypoint is added. */
    public static void insertWaypointUpdate(Context context, Long id, String name, String note, double latitude, double longitude, int radius) {
        queue(context, id == null ? 1 : 3, "Waypoint", "Id", id, "Name", name, "Address", note,
                "Latitude", latitude, "Longitude", longitude, "Radius", radius);
    }

    public static void insertWaypointDeletion(Context context, long id) {
        queue(context, 2, "Waypoint", "Id", id);
    }

    /** The device is gone: so are its notifications. */
    public static void cancelNotifications(Context context, long deviceId) {
        ContentValues values = new ContentValues();
        values.put("DeletionTime", String.valueOf(System.currentTimeMillis()));
        DataStore.openDatabase(context);
        DataStore.database.update("Notification", values, "DeviceId = ? AND DeletionTime IS NULL",
                new String[]{String.valueOf(deviceId)});
        DataStore.closeDatabase();
    }

    /** After an app update, this device's record on the server gets the new version. */
    public static void checkAppVersionUpgrades(Context context) {
        String version = SystemInfo.getAppVersion(context);
        if (TextUtils.equals(version, AppPreferences.getAppVersion(context))) {
            return;
        }
        AppPreferences.setAppVersion(context, version);
        SessionState device = AppPreferences.getDevice(context);
        if (device != null) {
            queue(context, 3, "Device", "Id", device.startTime, "UserAgentVersion", version);
        }
    }

    /** Downloads the newest locations unless the last sync is less than a minute old. */
    public static void requestLocationIfStale(Context context) {
        Long syncTime = DataStore.getSyncTime(context);
        if (syncTime == null || System.currentTimeMillis() - syncTime > 60000) {
            startSync(context);
        }
    }

    public static void startSync(Context context) {
        SynchronizerService.startSync(context, null);
    }
}
