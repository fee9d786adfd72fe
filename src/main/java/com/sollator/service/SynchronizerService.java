package com.sollator.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.ApiClient;
import app.api.ApiException;
import app.db.AppStore;
import app.db.DataStore;
import app.notification.NotificationRepository;
import app.util.AppPreferences;

import com.sollator.controller.applock.BlockScheduleChangedReceiver;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Syncs the local database with the backend: uploads the changes waiting in the RequestQueue
 * table and in AppStore, then downloads the account's data into the local tables and tells the screens through
 * local broadcasts. Every action ("scan_cache" after a change, "download_metadata") does both, so
 * a change shows up locally as the server has stored it.
 */
public class SynchronizerService extends IntentService {
    public static final String TAG = "SynchronizerService";

    /** The downloaded tables, in the order they are stored, and the broadcast each one sends. */
    public static final String[][] TABLES = {
            {"Admin", "admin_synchronized"},
            {"Member", "member_synchronized"},
            {"Device", "device_synchronized"},
            {"DeviceConfiguration", "device_configuration_synchronized"},
            {"Location", "location_synchronized"},
            {"Waypoint", "waypoint_synchronized"},
            {"Application", "application_synchronized"},
            {"BlockSchedule", "block_schedule_synchronized"},
            {"ApplicationUse", "application_use_synchronized"},
            {"WebActivity", null},
            {"Contact", null},
            {"CallLog", "call_logs_synchronized"},
            {"Rule", null},
            {"Notification", "new_notification"}};

    /** The AppStore tables of pending changes. */
    public static final String[] APP_STORE_TABLES = {"Admin", "Device", "Application"};

    public SynchronizerService() {
        super(TAG);
    }

    /** Starts the service; a start the system refuses (app in the background) is dropped. */
    public static void start(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            Log.w(TAG, "sync not started", e);
        }
    }

    /** A full sync; source says who asked for it. */
    public static void startSync(Context context, String source) {
        start(context, new Intent(context, SynchronizerService.class).setAction("download_metadata")
                .putExtra("extra_sync_source", source));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (AppPreferences.getAccessToken(this).isEmpty()) {
            return;
        }
        try {
            upload();
            download();
        } catch (ApiException | JSONException e) {
            Log.w(TAG, "sync failed", e);
        }
    }

    /**
     * Sends the waiting changes in one request: the RequestQueue rows, and the rows of AppStore
     * (ServerId names the row, the other columns carry the changed values). They leave their
     * tables only once the request succeeded.
     */
    public void upload() throws ApiException, JSONException {
        DataStore.openDatabase(this);
        AppStore.openDatabase(this);
        try {
            JSONArray changes = new JSONArray();
            long[] last = new long[APP_STORE_TABLES.length + 1];
            Cursor cursor = DataStore.database.query("RequestQueue", new String[]{"Id", "Method", "Path", "Parameter"},
                    null, null, null, null, "Id");
            while (cursor.moveToNext()) {
                last[0] = cursor.getLong(0);
                changes.put(change(cursor.getInt(1), cursor.getString(2), new JSONObject(cursor.getString(3))));
            }
            cursor.close();
            for (int t = 0; t < APP_STORE_TABLES.length; t++) {
                cursor = AppStore.database.query(APP_STORE_TABLES[t], null, null, null, null, null, "Id");
                while (cursor.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        String column = cursor.getColumnName(i);
                        if (!cursor.isNull(i) && !column.equals("Id") && !column.equals("Method")) {
                            row.put(column.equals("ServerId") ? "Id" : column, cursor.getString(i));
                        }
                    }
                    last[t + 1] = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
                    changes.put(change(cursor.getInt(cursor.getColumnIndexOrThrow("Method")), APP_STORE_TABLES[t], row));
                }
                cursor.close();
            }
            if (changes.length() > 0) {
                ApiClient.getInstance(this).call("sync/upload", "changes", changes);
            }
            DataStore.database.delete("RequestQueue", "Id <= ?", new String[]{String.valueOf(last[0])});
            for (int t = 0; t < APP_STORE_TABLES.length; t++) {
                AppStore.database.delete(APP_STORE_TABLES[t], "Id <= ?", new String[]{String.valueOf(last[t + 1])});
            }
        } finally {
            AppStore.closeDatabase();
            DataStore.closeDatabase();
        }
    }

    public static JSONObject change(int method, String path, JSONObject parameter) throws JSONException {
        return new JSONObject().put("method", method).put("path", path).put("parameter", parameter);
    }

    /**
     * Asks for the rows created or changed since the last sync (SyncTime; all of them until the
     * initial sync is done, as after a new link) and stores each over the local one with its Id.
     * Once admin, members and devices are in, the mandatory sync is done; once all tables are, the
     * initial sync.
     */
    public void download() throws ApiException {
        long now = System.currentTimeMillis();
        Long since = AppPreferences.isInitialSyncDone(this) ? DataStore.getSyncTime(this) : null;
        JSONObject tables = ApiClient.getInstance(this).call("sync/download", "since", since);
        DataStore.openDatabase(this);
        try {
            List<Long> newNotifications = NotificationRepository.newIds(tables.optJSONArray("Notification"));
            for (String[] table : TABLES) {
                JSONArray rows = tables.optJSONArray(table[0]);
                if (rows != null) {
                    store(DataStore.database, table[0], rows);
                    if (table[1] != null) {
                        send(table[1]);
                    }
                }
                if (table[0].equals("Device")) {
                    AppPreferences.setMandatorySyncDone(this, true);
                    send("mandatory_sync_done");
                }
            }
            NotificationRepository.post(this, newNotifications);
            ContentValues syncTime = new ContentValues();
            syncTime.put("Value", String.valueOf(now));
            DataStore.database.update("SystemInfo", syncTime, "Key = ?", new String[]{"SyncTime"});
        } finally {
            DataStore.closeDatabase();
        }
        // Every reply carries the account's order (plan); the screens hear of it when it changed.
        JSONObject order = tables.optJSONObject("Order");
        if (order != null && AppPreferences.setOrderLimits(this, order.toString())) {
            send("order_synchronized");
        }
        AppPreferences.setInitialSyncDone(this, true);
        send("initial_sync_done");
        BlockScheduleChangedReceiver.sendBlockList(this);
    }

    /** Only the columns the local table has are stored. */
    public static void store(SQLiteDatabase db, String table, JSONArray rows) {
        Cursor cursor = db.query(table, null, "0", null, null, null, null);
        String[] columns = cursor.getColumnNames();
        cursor.close();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            ContentValues values = new ContentValues();
            for (String column : columns) {
                Object value = row.opt(column);
                if (value == JSONObject.NULL) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value);
                } else if (value != null) {
                    values.put(column, value.toString());
                }
            }
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public void send(String action) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }
}
