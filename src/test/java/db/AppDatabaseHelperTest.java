package db;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class AppDatabaseHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Version 1: the tables no upgrade step creates, without the columns the steps add. */
    private static final String[] VERSION_1 = {
            "create table Location(Id integer primary key, DeviceId integer not null, CreationTime text not null, Type text not null, Latitude real not null, Longitude real not null, LocationTime text not null)",
            "create table Application(Id integer primary key not null, DeviceId integer not null, CreationTime text not null, LastModificationTime text not null, AppIdentifier text not null, Name text not null, Image blob default null, InstallationTime text default null, DeletionTime text default null, Blocked boolean not null default 0, BlockedRange text default null, BlockedLimitHours integer default null)",
            "create table ApplicationUse(Id integer primary key not null, ApplicationId integer not null, CreationTime text not null, FromDate text not null, ThruDate text not null)",
            "create table CallLog(Id integer primary key autoincrement not null, DeviceId integer not null, ContactId integer default null, CreationTime text not null, Type text not null, Number text not null, StartedTime text not null, Duration integer default null)",
            "create table Contact(Id integer primary key autoincrement not null, DeviceId integer not null, CreationTime text not null, LastModificationTime text not null, ContactIdentifier text default null, Image blob default null, Content text not null, DeletionTime text default null)",
            "create table ContactSnapshot(ContactIdentifier text primary key not null, ContactLastUpdatedTimestamp integer not null)",
            "create table Waypoint(Id integer primary key not null, AccountId integer not null, CreationTime text not null, LastModificationTime text not null, Name text not null, Address text not null, Latitude real not null, Longitude real not null, DeletionTime text default null)",
            "create table Device(Id integer primary key autoincrement not null, AdminId integer default null, MemberId integer default null, UserAgentId integer not null, CreationTime integer not null, LastModificationTime integer not null, DeviceIdentifier text not null, Name text not null, OS text default null, TelephoneNumber text default null, DeletionTime integer default null, WaypointIdReached integer default null)",
            "create table Member(Id integer primary key autoincrement not null, AccountId integer not null, CreationTime integer not null, Username text not null, Name text not null, Email text default null, DeletionTime integer default null, Image blob default null)",
            "create table SystemInfo(Id integer primary key autoincrement not null, Key text not null, Value text default null)",
            "insert into SystemInfo(Key, Value) VALUES ('SyncTime', '2020-01-01 00:00:00')"};

    @Test
    public void newDatabaseHasEveryTable() {
        assertEquals(new TreeSet<>(Arrays.asList("RequestQueue", "Location", "Application", "ApplicationUse", "CallLog",
                "WebActivity", "Contact", "ContactSnapshot", "ApplicationDataUsageSnapshot", "DeviceDataUsageSnapshot",
                "Waypoint", "Device", "DeviceNetwork", "DeviceHardware", "Member", "Admin", "BatteryUsage",
                "BlockSchedule", "DeviceConfiguration", "Notification", "Rule", "SystemInfo", "SystemNotification",
                "Wifi")), schema().keySet());
    }

    @Test
    public void upgradeFromVersion1GivesTheSameTables() {
        Map<String, TreeSet<String>> fresh = schema();
        context.deleteDatabase("sollator.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("sollator.db"), null);
        for (String statement : VERSION_1) {
            old.execSQL(statement);
        }
        old.setVersion(1);
        old.close();

        assertEquals(fresh, schema());
    }

    /** Each table of "sollator.db", opened through the helper, with its column names. */
    private Map<String, TreeSet<String>> schema() {
        AppDatabaseHelper helper = new AppDatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        Map<String, TreeSet<String>> tables = new TreeMap<>();
        Cursor names = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        while (names.moveToNext()) {
            TreeSet<String> columns = new TreeSet<>();
            Cursor info = db.rawQuery("PRAGMA table_info(" + names.getString(0) + ")", null);
            while (info.moveToNext()) {
                columns.add(info.getString(info.getColumnIndexOrThrow("name")));
            }
            info.close();
            tables.put(names.getString(0), columns);
        }
        names.close();
        helper.close();
        return tables;
    }
}
