package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.data.AppInfo;
import app.data.Update;

import util.SqlBatchExecutor;

/**
 * The changes made on this device that wait for the synchronizer, in their own database file.
 * Each table holds one row per pending change: ServerId names the changed record, Method the kind
 * of operation (3 and 4 are used), and the other columns carry only the changed values of the
 * record's table in the local database. Callers writing database themselves call openDatabase
 * first and closeDatabase when done.
 */
public class AppStore {

    public static SQLiteDatabase database;
    private static int openCount;
    private static Helper helper;

    private static class Helper extends SQLiteOpenHelper {

        public Helper(Context context) {
            super(context, "sollator_changes.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            SqlBatchExecutor.execute(db,
                    "create table Admin(Id integer primary key autoincrement not null, ServerId integer not null, Method integer not null, EmailWaypointNotification integer default null, EmailNewsletterNotification integer default null, EmailAccountActivityNotification integer default null, ReportNotification integer default null);",
                    "create table Device(Id integer primary key autoincrement not null, ServerId integer not null, Method integer not null, Blocked integer default null, BlockedRange text default null, BlockedLimitHour integer default null);",
                    "create table Application(Id integer primary key autoincrement not null, ServerId integer not null, Method integer not null, Blocked integer default null, BlockedRange text default null);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public static synchronized void openDatabase(Context context) {
        if (openCount++ == 0) {
            helper = new Helper(context.getApplicationContext());
            database = helper.getWritableDatabase();
        }
    }

    public static synchronized void closeDatabase() {
        if (--openCount == 0) {
            helper.close();
        }
    }

    /**
     * Queues the device's new block settings; a null time limit is left out of the change.
     */
    public static void updateDevice(Context context, Update update) {
        ContentValues values = blockValues(update.deviceId, update.status, update.blocked, update.blockSchedules);
        if (update.timeLimit != null) {
            values.put("BlockedLimitHour", update.timeLimit);
        }
        insert(context, "Device", values);
    }

    public static void updateApplication(Context context, AppInfo update) {
        insert(context, "Application",
                blockValues(update.applicationId, update.status, update.blocked, update.blockSchedules));
    }

    private static ContentValues blockValues(long serverId, int method, boolean blocked, String blockSchedules) {
        ContentValues values = new ContentValues();
        values.put("ServerId", serverId);
        values.put("Method", method);
        values.put("Blocked", blocked);
        values.put("BlockedRange", blockSchedules);
        return values;
    }

    private static void insert(Context context, String table, ContentValues values) {
        openDatabase(context);
        database.insert(table, null, values);
        closeDatabase();
    }
}
