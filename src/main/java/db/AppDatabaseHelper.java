/*
 * Keeps the app's local SQLite database schema, named sollator.db, at version 35 through Android's
 * SQLiteOpenHelper. The helper calls onCreate when no database file exists, and it builds every
 * table directly in its version-35 form. It calls onUpgrade when the stored version is lower than
 * DATABASE_VERSION, and that method replays each numbered step above the old version in ascending
 * order, so later steps can rely on tables and columns from earlier ones. Many statements go
 * through SqlBatchExecutor.execute in groups, and the rest go through db.execSQL one at a time.
 */
package db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.firebase.messaging.MapUtils;

import util.SqlBatchExecutor;

/**
 * Adding a schema change means raising DATABASE_VERSION, adding a matching "if (oldVersion < N)"
 * block at the end of onUpgrade, and putting the same change into the create statements in
 * onCreate, so that fresh and upgraded databases end up with the same columns.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    /**
     * The version recorded in the database file; onUpgrade's last step is keyed on 35, so a new
     * step must use a higher number here.
     */
    public static final int DATABASE_VERSION = 35;

    /**
     * Not assigned anywhere in this class, so it stays null until other code sets it.
     */
    public static AppDatabaseHelper instance;

    /**
     * Passing a null cursor factory makes SQLiteOpenHelper use its default cursors, and passing
     * DATABASE_VERSION is what makes it compare against the stored version and choose between
     * onCreate and onUpgrade.
     */
    public AppDatabaseHelper(Context context) {
        super(context,"sollator.db",null, DATABASE_VERSION);
    }

    /**
     * Runs only for a brand-new database, so none of the onUpgrade steps run after it and each
     * table here must already carry every column those steps would add.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Application already includes the columns that upgrade steps 12, 18, 19, 22, 31 and 33
        // add, from Permissions through HashMD5, and GooglePlaySource defaults to 1 as it does in
        // step 12.
        SqlBatchExecutor.execute(db,
                "create table RequestQueue(Id integer primary key autoincrement not null, Method integer not null, Path text not null, Parameter text not null, Processing integer default null);",
                "create table Location(Id integer primary key, DeviceId integer not null, CreationTime text not null, Type text not null, Latitude real not null, Longitude real not null, LocationTime text not null, Accuracy real not null, WaypointId integer default null);",
                "create table Application(Id integer primary key not null, DeviceId integer not null, CreationTime text not null, LastModificationTime text not null, AppIdentifier text not null, Name text not null, Image blob default null, InstallationTime text default null, DeletionTime text default null, Blocked boolean not null default 0, BlockedRange text default null, BlockedLimitHours integer default null," +
                        "Permissions text default null," +
                        "GooglePlaySource integer default 1," +
                        "Version text default null," +
                        "LastUpdatedTime text default null," +
                        "Hash text default null," +
                        "ExtraInfo text default null,"+
                        "System int default null,"+
                        "Malicious int default null,"+
                        "HashMD5 text default null);",
                "create table ApplicationUse(Id integer primary key not null, ApplicationId integer not null, CreationTime text not null, FromDate text not null, ThruDate text not null, FOREIGN KEY (ApplicationId) REFERENCES Application(Id));");

        // WebActivity here already has the Blocked column that step 14 adds, and CallLog already
        // has ContactName from step 24.
        SqlBatchExecutor.execute(db,
                "create table CallLog(Id integer primary key autoincrement not null, DeviceId integer not null, ContactId integer default null, CreationTime text not null, Type text not null, Number text not null, StartedTime text not null, Duration integer default null, ContactName text default null);",
                "create table WebActivity(Id integer primary key autoincrement not null, DeviceId integer not null, CreationTime text not null, Url text not null, FaviconUrl text not null, Title text not null, Domain text not null, ApplicationId integer not null, Blocked integer default 0)",
                "create table Contact(Id integer primary key autoincrement not null, DeviceId integer not null, CreationTime text not null, LastModificationTime text not null, ContactIdentifier text default null, Image blob default null, Content text not null, DeletionTime text default null);",
                "create table ContactSnapshot(ContactIdentifier text primary key not null, ContactLastUpdatedTimestamp integer not null);");

        // Waypoint's Radius is created not null with default 150, the same definition step 20
        // adds, so rows that leave it out get 150.
        SqlBatchExecutor.execute(db,
                "create table ApplicationDataUsageSnapshot(Id integer primary key autoincrement not null, AppIdentifier text not null, FromTime text not null, ToTime text not null, Downloaded int null, Uploaded int null, DownloadedBackground int null, UploadedBackground int null, Source text null, SourceInfo int null);",
                "create table DeviceDataUsageSnapshot(Id integer primary key autoincrement not null, FromTime text not null, ToTime text not null, Downloaded int null, Uploaded int null, Source text null, SourceInfo int null);",
                "create table Waypoint(Id integer primary key not null, AccountId integer not null, CreationTime text not null, LastModificationTime text not null, Name text not null, Address text not null, Latitude real not null, Longitude real not null, DeletionTime text default null,Radius integer not null default 150);",
                "create table Device(Id integer primary key autoincrement not null, AdminId integer default null, MemberId integer default null, UserAgentId integer not null, UserAgentProduct text default null, UserAgentPlatform text default null, UserAgentVersion text default null, CreationTime integer not null, LastModificationTime integer not null, DeviceIdentifier text not null, Name text not null, OS text default null, TelephoneNumber text default null, DeletionTime integer default null, WipeTime text default null, WaypointIdReached integer default null, Brand text default null, SecurityPatch text default null, Imei text default null, MacAddress text default null, RamMemory text default null, InternalStorage text default null, ExternalStorageSlot int default null, ExternalStorage text default null, SimCard int default null, Carrier text default null, " +
                        "DualSim int default null, DualTelephoneNumber text default null, DualCarrier text default null, LastBoot text default null, Cpu text default null, Blocked int default 0, AppleMDMEnrolled int default 0, BlockedRange text default null, BlockedData text default null, BlockedLimitHour int default null, Rooted int default null, " +
                        "BlockedByEvent int default null, FOREIGN KEY (MemberId) REFERENCES Member(Id));");
        // DeviceNetwork and DeviceHardware match the step 16 definitions exactly, including
        // DualSimICC, which step 22 adds only when that column is absent.
        SqlBatchExecutor.execute(db,
                "create table DeviceNetwork(Id integer primary key autoincrement not null, DeviceId integer not null, CreationTime text default null, LastModificationTime text default null, TelephoneNumber text default null, " +
                        "SimCarrier text default null, SimMCC text default null, SimMNC text default null, UsedCarrier text default null, UsedMCC text default null, UsedMNC text default null, IsRoaming integer default null, " +
                        "DualTelephoneNumber text default null, DualSimCarrier text default null, DualSimMCC text default null, DualSimMNC text default null, DualUsedCarrier text default null, DualUsedMCC text default null, " +
                        "DualUsedMNC text default null, DualIsRoaming integer default null, CarrierSettingsVersion text default null, IccId text default null, DualSimICC text default null, FOREIGN KEY (DeviceId) REFERENCES Device(Id));",
                "create table DeviceHardware(Id integer primary key autoincrement not null, DeviceId integer not null, CreationTime text default null, LastModificationTime text default null, Cpu text default null, Ram integer default null, InternalStorage text default null, ExternalStorage text default null, Sim int default null, " +
                        "Imei text default null, Udid text default null, Meid text default null, SerialNumber text default null, MacAddress text default null, BluetoothMacAddress text default null, BatteryHealth text default null, ModemFirmwareVersion text default null, CellularTechnology text default null, FOREIGN KEY (DeviceId) REFERENCES Device(Id));",
                "create table Member(Id integer primary key autoincrement not null, AccountId integer not null, CreationTime integer not null, Username text not null, Name text not null, Email text default null, DeletionTime integer default null, Image blob default null);",
                "create table Admin(Id integer primary key not null, AccountId integer not null, CreationTime integer not null, Username text not null, Name text not null, Email text default null, DeletionTime integer default null, Image blob default null, TelephoneNumber text default null, EmailWaypointNotification integer default null, " +
                        "EmailNewsletterNotification integer default null, EmailAccountActivityNotification integer default null, ReportNotification integer default null);");

        // The final insert needs SystemInfo to exist, so it comes after that table's create
        // statement; it leaves a SyncTime row whose Value is null.
        SqlBatchExecutor.execute(db,
                "create table DeviceConfiguration(Id integer primary key not null, DeviceId integer not null, Key text not null, Value text not null, LastModificationTime text not null, DeletionTime text default null, ShowNotification integer default null);",
                "create table SystemInfo(Id integer primary key autoincrement not null, Key text not null, Value text default null);",
                "create table BlockSchedule(Id integer primary key not null, AccountId integer not null, CreationTime text default null, Name text default null, FromTime int not null, ToTime int not null, Monday integer not null, Tuesday integer not null, " +
                        "Wednesday integer not null, Thursday integer not null, Friday integer not null, Saturday integer not null, Sunday integer not null, DeletionTime text default null);","insert into SystemInfo(Key) VALUES (\"SyncTime\")");

        // The SyncTimeDoze row also starts with a null Value; its Type column on Notification is
        // the text form that step 31 converts older databases to.
        SqlBatchExecutor.execute(db,"insert into SystemInfo(Key) VALUES (\"SyncTimeDoze\")",
                "create table Notification(Id integer primary key autoincrement not null, DeviceId integer default null,ResourceId integer default null,Type String default null,EventTime integer default null,Info text default null,Pinned integer default 0, Read integer default 0, DeletionTime text default null, Category text default null, Severity text default null, Archived integer default 0); "
                ,"create table Rule(Id integer primary key not null, Key text not null, Info text default null, Severity text default null, Action text default null, DeletionTime text default null, CreationTime text not null) "
                ,"create table Wifi(Id integer primary key not null, CreationTime text default null, LastModificationTime text default null, BSSID text default null, GatewayMac text default null, SSID text default null, HiddenSSID integer default null, Security text default null, Status text default null, Reason text default null) "
        );

        // BatteryUsage has the same definition as upgrade step 30.
        db.execSQL("create table BatteryUsage(Id integer primary key not null, DeviceId integer not null, CreationTime text not null, LocalTime text default null, Value text default null, Charging integer default null, ChargingRatePerMinute real default null)");

        // SystemNotification has the same definition as upgrade step 35, the newest table.
        db.execSQL("create table SystemNotification(Id integer primary key autoincrement not null, ResourceId String default null,Info String default null,RuleId integer default null); ");
    }

    /**
     * Every block tests only oldVersion, so one call runs each step above the stored version in
     * order; a database at version 20, for example, runs steps 21 through 35 and nothing before
     * them. newVersion is never read.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps 2, 3 and 6 create their tables in the first form; later steps add the other columns.
        if (oldVersion < 2)
            db.execSQL("create table WebActivity(Id integer primary key autoincrement not null, DeviceId integer not null, CreationTime text not null, Url text not null, FaviconUrl text not null, Title text not null, Domain text not null, ApplicationId integer not null)");
        // DeviceConfiguration gains its ShowNotification column later, in step 12.
        if (oldVersion < 3)
            db.execSQL("create table DeviceConfiguration(Id integer primary key not null, DeviceId integer not null, Key text not null, Value text not null, LastModificationTime text not null, DeletionTime text default null);");
        // Adds the three UserAgent text columns; Device rows that already exist read them as null.
        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE Device ADD COLUMN UserAgentProduct text default null");
            db.execSQL("ALTER TABLE Device ADD COLUMN UserAgentPlatform text default null");
            db.execSQL("ALTER TABLE Device ADD COLUMN UserAgentVersion text default null");
        }
        // Admin gets TelephoneNumber in step 9, three Email notification flags in step 20 and
        // ReportNotification in step 26.
        if (oldVersion < 6) {
            db.execSQL("create table Admin(Id integer primary key not null, AccountId integer not null, CreationTime integer not null, Username text not null, Name text not null, Email text default null, DeletionTime integer default null, Image blob default null);");
        }
        // Existing Device rows have a null WipeTime after this step.
        if (oldVersion < 7)
            db.execSQL("ALTER TABLE Device ADD COLUMN WipeTime text default null");
        // Copies the SyncTime value onto the SyncTimeDoze row; if no SyncTimeDoze row exists the
        // update matches nothing and step 10 fills the gap.
        if (oldVersion < 8) {
            // The LIKE filter has no wildcards, so it matches the key SyncTime itself, without
            // regard to ASCII case.
            Cursor syncTime = db.query("SystemInfo", new String[]{"Value"}, "Key like \"SyncTime\"", null, null, null, null);
            // When SystemInfo has no SyncTime row, moveToFirst returns false and nothing is
            // updated.
            if (syncTime.moveToFirst()) {
                ContentValues updateValues = new ContentValues();
                updateValues.put("Value", syncTime.getString(0));
                db.update("SystemInfo", updateValues, "Key like \"SyncTimeDoze\"", null);
            }
            // The cursor is closed on both branches because it is opened before the check.
            syncTime.close();
        }
        // TelephoneNumber is added to the Admin table that step 6 created.
        if (oldVersion < 9) {
            db.execSQL("ALTER TABLE Admin ADD COLUMN TelephoneNumber text default null");
        }
        // Inserts a SyncTimeDoze row only when SyncTime exists and SyncTimeDoze does not, so
        // running it after step 8 never produces a duplicate key row.
        if (oldVersion < 10) {
            // Two separate cursors are opened so that both rows can be checked before deciding
            // whether to insert.
            Cursor syncTime = db.query("SystemInfo", new String[]{"Value"}, "Key like \"SyncTime\"", null, null, null, null);
            Cursor syncTimeDoze = db.query("SystemInfo", new String[]{"Value"}, "Key like \"SyncTimeDoze\"", null, null, null, null);
            // Example: SyncTime has Value 1000 and no SyncTimeDoze row exists, so a new row with
            // Key SyncTimeDoze and Value 1000 is inserted; if SyncTimeDoze is already present,
            // nothing changes.
            if (syncTime.moveToFirst() && syncTimeDoze.moveToFirst() == false) {
                ContentValues insertValues = new ContentValues();
                insertValues.put("Key", "SyncTimeDoze");
                insertValues.put("Value", syncTime.getString(0));
                // "Value" is the null-column hack argument, which SQLite uses only when the values
                // are empty; here Key and Value are always set.
                db.insert("SystemInfo", "Value", insertValues);
            }
            // Both cursors are closed whether or not the insert ran.
            syncTime.close();
            syncTimeDoze.close();
        }
        // Adds eleven Device columns for hardware and SIM details, all nullable, so existing rows
        // simply read null.
        if (oldVersion < 11) {
            SqlBatchExecutor.execute(db,
                    "ALTER TABLE Device ADD COLUMN Brand text default null",
                    "ALTER TABLE Device ADD COLUMN SecurityPatch text default null",
                    "ALTER TABLE Device ADD COLUMN Imei text default null",
                    "ALTER TABLE Device ADD COLUMN MacAddress text default null");
            SqlBatchExecutor.execute(db,
                    "ALTER TABLE Device ADD COLUMN RamMemory text default null",
                    "ALTER TABLE Device ADD COLUMN InternalStorage text default null",
                    "ALTER TABLE Device ADD COLUMN ExternalStorageSlot int default null",
                    "ALTER TABLE Device ADD COLUMN ExternalStorage text default null");
            SqlBatchExecutor.execute(db,
                    "ALTER TABLE Device ADD COLUMN SimCard int default null",
                    "ALTER TABLE Device ADD COLUMN Carrier text default null",
                    "ALTER TABLE Device ADD COLUMN DualSim int default null",
                    "ALTER TABLE Device ADD COLUMN DualTelephoneNumber text default null");
            // The last three columns of this step are added one statement at a time rather than in
            // a batch.
            db.execSQL("ALTER TABLE Device ADD COLUMN DualCarrier text default null");
            db.execSQL("ALTER TABLE Device ADD COLUMN LastBoot text default null");
            db.execSQL("ALTER TABLE Device ADD COLUMN Cpu text default null");
        }
        // ShowNotification is added to the table from step 3, and the four Application columns
        // match those in onCreate, including GooglePlaySource with default 1.
        if (oldVersion < 12) {
            SqlBatchExecutor.execute(db,
                    "ALTER TABLE DeviceConfiguration ADD COLUMN ShowNotification int default null",
                    "ALTER TABLE Application ADD COLUMN Permissions text default null",
                    "ALTER TABLE Application ADD COLUMN GooglePlaySource integer default 1",
                    "ALTER TABLE Application ADD COLUMN Version text default null");
            db.execSQL("ALTER TABLE Application ADD COLUMN LastUpdatedTime text default null");
        }
        // Existing Device rows read Blocked as 0 through the column default.
        if (oldVersion < 13) {
            db.execSQL("ALTER TABLE Device ADD COLUMN Blocked int default 0");
        }
        // Adds the Blocked flag that the step 2 WebActivity table lacks; existing rows get 0.
        if (oldVersion < 14) {
            db.execSQL("ALTER TABLE WebActivity ADD COLUMN Blocked int default 0");
        }
        // Existing devices read AppleMDMEnrolled as 0.
        if (oldVersion < 15) {
            db.execSQL("ALTER TABLE Device ADD COLUMN AppleMDMEnrolled int default 0");
        }
        // Creates four tables already in their final form, so a database coming from below 16 gets
        // DeviceNetwork with DualSimICC included.
        if (oldVersion < 16) {
            SqlBatchExecutor.execute(db,
                    "create table DeviceNetwork(Id integer primary key autoincrement not null, DeviceId integer not null, CreationTime text default null, LastModificationTime text default null, TelephoneNumber text default null, " +
                            "SimCarrier text default null, SimMCC text default null, SimMNC text default null, UsedCarrier text default null, UsedMCC text default null, UsedMNC text default null, IsRoaming integer default null, " +
                            "DualTelephoneNumber text default null, DualSimCarrier text default null, DualSimMCC text default null, DualSimMNC text default null, DualUsedCarrier text default null, DualUsedMCC text default null, " +
                            "DualUsedMNC text default null, DualIsRoaming integer default null, CarrierSettingsVersion text default null, IccId text default null, DualSimICC text default null, FOREIGN KEY (DeviceId) REFERENCES Device(Id));",
                    "create table DeviceHardware(Id integer primary key autoincrement not null, DeviceId integer not null, CreationTime text default null, LastModificationTime text default null, Cpu text default null, Ram integer default null, InternalStorage text default null, ExternalStorage text default null, Sim int default null, " +
                            "Imei text default null, Udid text default null, Meid text default null, SerialNumber text default null, MacAddress text default null, BluetoothMacAddress text default null, BatteryHealth text default null, ModemFirmwareVersion text default null, CellularTechnology text default null, FOREIGN KEY (DeviceId) REFERENCES Device(Id));",
                    "create table ApplicationDataUsageSnapshot(Id integer primary key autoincrement not null, AppIdentifier text not null, FromTime text not null, ToTime text not null, Downloaded int null, Uploaded int null, DownloadedBackground int null, UploadedBackground int null, Source text null, SourceInfo int null);",
                    "create table DeviceDataUsageSnapshot(Id integer primary key autoincrement not null, FromTime text not null, ToTime text not null, Downloaded int null, Uploaded int null, Source text null, SourceInfo int null);");
        }
        // Every database below 17 gets RequestQueue; only one that was exactly at version 16
        // already has ApplicationDataUsageSnapshot, so only that case gets the extra columns.
        if (oldVersion < 17) {
            db.execSQL("create table RequestQueue(Id integer primary key autoincrement not null, Method integer not null, Path text not null, Parameter text not null, Processing integer default null);");
            // Older databases skip these columns, since step 16 has just created the table within
            // this same call.
            if (oldVersion >= 16) {
                SqlBatchExecutor.execute(db,
                        "ALTER TABLE ApplicationDataUsageSnapshot ADD COLUMN MobileDataDownloaded int default null",
                        "ALTER TABLE ApplicationDataUsageSnapshot ADD COLUMN MobileDataUploaded int default null",
                        "ALTER TABLE ApplicationDataUsageSnapshot ADD COLUMN MobileDataDownloadedBackground int default null",
                        "ALTER TABLE ApplicationDataUsageSnapshot ADD COLUMN MobileDataUploadedBackground int default null");
                // Step 27 later drops and recreates ApplicationDataUsageSnapshot without any of
                // these six columns, so they are gone once an upgrade passes version 27.
                db.execSQL("ALTER TABLE ApplicationDataUsageSnapshot ADD COLUMN wifiDownloadedBackground int default null");
                db.execSQL("ALTER TABLE ApplicationDataUsageSnapshot ADD COLUMN wifiUploadedBackground int default null");
            }
        }
        // Hash is nullable, so rows that already exist are left without a value.
        if (oldVersion < 18) {
            db.execSQL("ALTER TABLE Application ADD COLUMN Hash text default null");
        }
        // ExtraInfo is added as a nullable text column.
        if (oldVersion < 19) {
            db.execSQL("ALTER TABLE Application ADD COLUMN ExtraInfo text default null");
        }
        // A NOT NULL column can be added here only because it has a non-null default; every
        // existing Waypoint row gets Radius 150.
        if (oldVersion < 20) {
            SqlBatchExecutor.execute(db,
                    "ALTER TABLE Waypoint ADD COLUMN Radius integer not null default 150",
                    "ALTER TABLE Admin ADD COLUMN EmailWaypointNotification integer default null",
                    "ALTER TABLE Admin ADD COLUMN EmailNewsletterNotification integer default null",
                    "ALTER TABLE Admin ADD COLUMN EmailAccountActivityNotification integer default null");
        }
        // Tolerates a BlockSchedule table that is already present, where a plain create would
        // fail.
        if (oldVersion < 21) {
            db.execSQL("create table if not exists BlockSchedule(Id integer primary key not null, AccountId integer not null, CreationTime text default null, Name text default null, FromTime int not null, ToTime int not null, Monday integer not null, Tuesday integer not null, " +
                    "Wednesday integer not null, Thursday integer not null, Friday integer not null, Saturday integer not null, Sunday integer not null, DeletionTime text default null);");
            // BlockedRange is added to Device alongside the schedule table.
            db.execSQL("ALTER TABLE Device ADD COLUMN BlockedRange text default null");
        }
        // A database upgraded through step 16 already has DualSimICC, and SQLite rejects adding a
        // duplicate column, so the add is guarded by the hasColumn check.
        if (oldVersion < 22) {
            if (!MapUtils.hasColumn(db, "DeviceNetwork", "DualSimICC"))
                db.execSQL("ALTER TABLE DeviceNetwork ADD COLUMN DualSimICC text default null");
            // BlockedData and System are added without a guard, since no earlier step creates
            // them.
            db.execSQL("ALTER TABLE Device ADD COLUMN BlockedData text default null");
            db.execSQL("ALTER TABLE Application ADD COLUMN System int default null");
        }
        // Existing Location rows read Accuracy as 0; the column is added with default 0 rather
        // than as not null.
        if (oldVersion < 23) {
            db.execSQL("ALTER TABLE Location ADD COLUMN Accuracy real default 0");
        }
        // ContactName on CallLog is nullable, so older call rows have none.
        if (oldVersion < 24) {
            db.execSQL("ALTER TABLE CallLog ADD COLUMN ContactName text default null");
        }
        // Creates Notification with the integer ResourceType column that step 31 later converts
        // into a text Type column, and links Location rows to a WaypointId.
        if (oldVersion < 25) {
            db.execSQL("create table Notification(Id integer primary key autoincrement not null, DeviceId integer default null,ResourceId integer default null,ResourceType integer default null,EventTime integer default null,Info text default null,Pinned integer default 0, Read integer default 0, DeletionTime text default null); ");
            db.execSQL("ALTER TABLE Location ADD COLUMN WaypointId integer default null");
        }
        // Each Notification and Admin column is added only when hasColumn reports it missing, so
        // the step also suits a Notification table created in step 25, which already has Pinned,
        // Read and DeletionTime.
        if (oldVersion < 26) {
            if (!MapUtils.hasColumn(db, "Notification", "Pinned"))
                db.execSQL("ALTER TABLE Notification ADD COLUMN Pinned integer default 0");
            if (!MapUtils.hasColumn(db, "Admin", "ReportNotification"))
                db.execSQL("ALTER TABLE Admin ADD COLUMN ReportNotification integer default null");
            // Read and DeletionTime are added together under the single Read check.
            if (!MapUtils.hasColumn(db, "Notification", "Read")) {
                db.execSQL("ALTER TABLE Notification ADD COLUMN Read integer default 0");
                db.execSQL("ALTER TABLE Notification ADD COLUMN DeletionTime text default null");
                // Marks every notification already present as read; rows inserted afterwards get
                // the column default of 0.
                db.execSQL("UPDATE Notification SET Read = 1");
            }
            // BlockedLimitHour is added to Device without a guard.
            db.execSQL("ALTER TABLE Device ADD COLUMN BlockedLimitHour integer default null");
        }
        // Dropping and recreating both snapshot tables discards all their rows and any columns
        // added in step 17, leaving the same shape that onCreate builds.
        if (oldVersion < 27) {
            SqlBatchExecutor.execute(db,
                    "DROP TABLE IF EXISTS DeviceDataUsageSnapshot",
                    "create table DeviceDataUsageSnapshot(Id integer primary key autoincrement not null, FromTime text not null, ToTime text not null, Downloaded int null, Uploaded int null, Source text null, SourceInfo int null);",
                    "DROP TABLE IF EXISTS ApplicationDataUsageSnapshot",
                    "create table ApplicationDataUsageSnapshot(Id integer primary key autoincrement not null, AppIdentifier text not null, FromTime text not null, ToTime text not null, Downloaded int null, Uploaded int null, DownloadedBackground int null, UploadedBackground int null, Source text null, SourceInfo int null);");
        }
        // Rule is created here and then dropped and recreated, empty, in step 31.
        if (oldVersion < 28) {
            db.execSQL("create table Rule(Id integer primary key not null, Key text not null, Info text default null, Severity text default null, Action text default null, DeletionTime text default null, CreationTime text not null) ");
        }
        // Wifi is created in the same form as in onCreate.
        if (oldVersion < 29) {
            db.execSQL("create table Wifi(Id integer primary key not null, CreationTime text default null, LastModificationTime text default null, BSSID text default null, GatewayMac text default null, SSID text default null, HiddenSSID integer default null, Security text default null, Status text default null, Reason text default null) ");
        }
        // BatteryUsage is created in the same form as in onCreate.
        if (oldVersion < 30) {
            db.execSQL("create table BatteryUsage(Id integer primary key not null, DeviceId integer not null, CreationTime text not null, LocalTime text default null, Value text default null, Charging integer default null, ChargingRatePerMinute real default null)");
        }

        // The old table is renamed before the new Notification is created because both need the
        // same name; rename, create and copy must run in this order for the rows to survive. The
        // CASE maps ResourceType 0 to 'DeviceConfiguration' and 1 to 'Location', and anything
        // else, null included, to 'Server'; for example, a row with ResourceType 1 arrives with
        // Type 'Location'. The Category, Severity and Archived columns are not copied, so copied
        // rows get null, null and 0.
        if (oldVersion < 31) {
            // rebuild Notification with a text Type column, copying rows from the renamed old table
            SqlBatchExecutor.execute(db,
                    "ALTER TABLE Device ADD COLUMN Rooted integer default null",
                    "ALTER TABLE Notification RENAME TO Notification_Old",
                    "create table Notification(Id integer primary key autoincrement not null, DeviceId integer default null,ResourceId integer default null,Type String default null,EventTime integer default null,Info text default null,Pinned integer default 0, Read integer default 0, DeletionTime text default null, Category text default null, Severity text default null, Archived integer default 0); ",
                    "INSERT INTO Notification(Id,DeviceId,ResourceId,Type,EventTime,Info,Pinned,Read,DeletionTime) " +
                            "SELECT Id,DeviceId,ResourceId, " +
                            "CASE WHEN ResourceType== 0 THEN 'DeviceConfiguration' WHEN ResourceType== 1 THEN 'Location' ELSE 'Server' END as Type " +
                            ", EventTime,Info,Pinned,Read,DeletionTime FROM Notification_Old");
            // Notification_Old is dropped only after the copy above has run, and Rule is recreated
            // empty, so any earlier rule rows are lost.
            SqlBatchExecutor.execute(db, "DROP TABLE IF EXISTS Notification_Old",
                    "ALTER TABLE Application ADD COLUMN Malicious int default null",
                    "DROP TABLE IF EXISTS Rule",
                    "create table Rule(Id integer primary key not null, Key text not null, Info text default null, Severity text default null, Action text default null, DeletionTime text default null, CreationTime text not null) ");
        }
        // BlockedByEvent on Device is nullable.
        if (oldVersion < 32) {
            db.execSQL("ALTER TABLE Device ADD COLUMN BlockedByEvent integer default null");
        }
        // HashMD5 completes the Application columns listed in onCreate.
        if (oldVersion < 33) {
            db.execSQL("ALTER TABLE Application ADD COLUMN HashMD5 text default null");

        }
        // Step 31 already creates Notification with Archived, so the column is added only when
        // hasColumn reports it missing.
        if (oldVersion < 34) {
            if (!MapUtils.hasColumn(db, "Notification", "Archived"))
                db.execSQL("ALTER TABLE Notification ADD COLUMN Archived integer default 0");
        }
        // The newest step; it creates the same SystemNotification table as onCreate.
        if(oldVersion < 35){
            db.execSQL("create table SystemNotification(Id integer primary key autoincrement not null, ResourceId String default null,Info String default null,RuleId integer default null); ");
        }
    }
}
