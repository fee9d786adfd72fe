package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.data.Admin;
import app.data.DeviceConfiguration;
import app.data.Geofence;
import app.data.LocationTrace;
import app.data.Member;
import app.data.Message;
import app.data.Profile;
import app.data.Record;
import app.device.SessionState;
import app.report.ReportRecord;

import db.AppDatabaseHelper;

import model.AppDataUsage;
import network.ConnectionType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes the local database ("sollator.db", see AppDatabaseHelper). Callers that query
 * database themselves call openDatabase first and closeDatabase when done; openCount counts the
 * open calls, and the database closes when the last one is closed. Every other member opens and
 * closes the database itself. The column lists keep the order of the positional reads callers
 * make.
 *
 * A Device row is a SessionState: startTime is its Id, endTime AdminId, duration MemberId,
 * lastSeen UserAgentId, network UserAgentProduct, carrier UserAgentPlatform ("android" or "iOS"),
 * region UserAgentVersion (the app version), device CreationTime, appId LastModificationTime,
 * version DeviceIdentifier, token Name, locale OS, model DeletionTime, osName WipeTime, notes
 * TelephoneNumber, quota WaypointIdReached, synced Blocked, pending AppleMDMEnrolled (a
 * supervised iOS device), payload BlockedRange (the JSON list of schedule ids, "[]" for always),
 * source Brand, target Carrier, tag BlockedData, flagged Rooted, enabled BlockedByEvent and
 * retries BlockedLimitHour (the time limit).
 */
public class DataStore {

    public static SQLiteDatabase database;
    public static final AtomicInteger openCount = new AtomicInteger();

    public static final String[] notificationColumns = {"Id", "DeviceId", "ResourceId", "Type", "EventTime", "Info",
            "Pinned", "Read", "DeletionTime", "Category", "Severity", "Archived"};
    public static final String[] locationColumns = {"Id", "DeviceId", "CreationTime", "Type", "Latitude", "Longitude",
            "LocationTime", "Accuracy", "WaypointId"};
    public static final String[] batteryUsageColumns = {"Id", "DeviceId", "CreationTime", "LocalTime", "Value",
            "Charging", "ChargingRatePerMinute"};
    public static final String[] blockScheduleColumns = {"Id", "AccountId", "CreationTime", "Name", "FromTime",
            "ToTime", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday", "DeletionTime"};
    public static final String[] wifiColumns = {"Id", "CreationTime", "LastModificationTime", "BSSID", "GatewayMac",
            "SSID", "HiddenSSID", "Security", "Status", "Reason"};
    public static final String[] CONTACT_COLUMNS = {"Id", "DeviceId", "CreationTime", "LastModificationTime",
            "ContactIdentifier", "Image", "Content", "DeletionTime"};
    public static final String[] CALL_LOG_COLUMNS = {"Id", "DeviceId", "ContactId", "CreationTime", "Type", "Number",
            "StartedTime", "Duration", "ContactName"};
    public static final String[] APPLICATION_USE_COLUMNS = {"Id", "ApplicationId", "CreationTime", "FromDate",
            "ThruDate"};

    private static final String[] applicationColumns = {"Id", "AppIdentifier", "Name", "Image", "Permissions",
            "InstallationTime", "GooglePlaySource", "Blocked", "BlockedRange", "Malicious", "System"};
    private static final String[] adminColumns = {"Id", "Username", "Name", "Email", "TelephoneNumber", "Image",
            "EmailWaypointNotification", "EmailNewsletterNotification", "EmailAccountActivityNotification",
            "ReportNotification"};
    private static final String[] waypointColumns = {"Id", "Name", "Address", "Latitude", "Longitude", "Radius",
            "DeletionTime"};
    private static final String[] snapshotColumns = {"Id", "AppIdentifier", "FromTime", "ToTime", "Downloaded",
            "Uploaded", "Source", "SourceInfo"};

    /**
     * An application id and the seconds it was used.
     */
    public static class LongPair {
        public long first;
        public long second;

        public LongPair(long first, long second) {
            this.first = first;
            this.second = second;
        }
    }

    private interface RowReader<T> {
        T read(Cursor cursor);
    }

    public static synchronized void openDatabase(Context context) {
        if (openCount.incrementAndGet() == 1) {
            AppDatabaseHelper.instance = new AppDatabaseHelper(context.getApplicationContext());
            database = AppDatabaseHelper.instance.getWritableDatabase();
        }
    }

    public static synchronized void closeDatabase() {
        if (openCount.decrementAndGet() == 0) {
            AppDatabaseHelper.instance.close();
        }
    }

    // Notifications

    /**
     * A row without Info gets an empty payload; one whose Info is not JSON throws JSONException.
     */
    public static ReportRecord readNotification(Cursor cursor) throws JSONException {
        ReportRecord record = new ReportRecord();
        record.id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        record.deviceId = number(cursor, "DeviceId");
        record.referenceId = number(cursor, "ResourceId");
        record.type = text(cursor, "Type");
        record.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("EventTime"));
        String info = text(cursor, "Info");
        record.payload = new JSONObject(info == null ? "{}" : info);
        record.message = record.payload.optString("message", null);
        record.userId = record.payload.has("userId") ? record.payload.getLong("userId") : null;
        record.pinned = flag(cursor, "Pinned");
        record.read = flag(cursor, "Read");
        record.archived = flag(cursor, "Archived");
        record.category = text(cursor, "Category");
        record.severity = text(cursor, "Severity");
        return record;
    }

    /**
     * The notifications with an EventTime from sessionStart on whose Info JSON holds value under
     * field; a null value matches a missing or null field. Deleted rows count too, and rows whose
     * Info is not JSON are skipped.
     */
    public static List<ReportRecord> queryByField(Context context, long sessionStart, String field, Long value) {
        List<ReportRecord> matches = new ArrayList<>();
        openDatabase(context);
        Cursor cursor = database.query("Notification", notificationColumns, "EventTime >= ?",
                args(sessionStart), null, null, "Id ASC");
        while (cursor.moveToNext()) {
            try {
                ReportRecord record = readNotification(cursor);
                JSONObject info = record.payload;
                if (value == null ? info.isNull(field) : info.has(field) && info.getLong(field) == value) {
                    matches.add(record);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        closeDatabase();
        return matches;
    }

    public static void deleteNotification(Context context, long id) {
        openDatabase(context);
        database.delete("Notification", "Id = ?", args(id));
        closeDatabase();
    }

    /**
     * Stores the record as a new Notification row (the reverse of readNotification) and returns
     * its Id.
     */
    public static long insertNotification(Context context, ReportRecord record) {
        ContentValues values = new ContentValues();
        values.put("DeviceId", record.deviceId);
        values.put("ResourceId", record.referenceId);
        values.put("Type", record.type);
        values.put("EventTime", record.timestamp);
        values.put("Info", record.payload == null ? null : record.payload.toString());
        values.put("Pinned", record.pinned);
        values.put("Read", record.read);
        values.put("Archived", record.archived);
        values.put("Category", record.category);
        values.put("Severity", record.severity);
        openDatabase(context);
        long id = database.insert("Notification", null, values);
        closeDatabase();
        return id;
    }

    // Devices, members and admins

    public static SessionState getDevice(Context context, long deviceId) {
        return readFirst(context, "SELECT * FROM Device WHERE Id = ?", args(deviceId), DataStore::readDevice);
    }

    /**
     * Reads the Device columns by name, so the cursor may hold other columns too.
     */
    public static SessionState readDevice(Cursor cursor) {
        SessionState device = new SessionState();
        device.startTime = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        Long adminId = number(cursor, "AdminId");
        device.endTime = adminId == null ? 0 : adminId;
        device.duration = number(cursor, "MemberId");
        device.lastSeen = cursor.getLong(cursor.getColumnIndexOrThrow("UserAgentId"));
        device.network = text(cursor, "UserAgentProduct");
        device.carrier = text(cursor, "UserAgentPlatform");
        device.region = text(cursor, "UserAgentVersion");
        device.device = text(cursor, "CreationTime");
        device.appId = text(cursor, "LastModificationTime");
        device.version = text(cursor, "DeviceIdentifier");
        device.token = text(cursor, "Name");
        device.locale = text(cursor, "OS");
        device.model = text(cursor, "DeletionTime");
        device.osName = text(cursor, "WipeTime");
        device.notes = text(cursor, "TelephoneNumber");
        device.quota = number(cursor, "WaypointIdReached");
        device.synced = flag(cursor, "Blocked");
        device.pending = flag(cursor, "AppleMDMEnrolled");
        device.payload = text(cursor, "BlockedRange");
        device.source = text(cursor, "Brand");
        device.target = text(cursor, "Carrier");
        device.tag = text(cursor, "BlockedData");
        device.flagged = nullableFlag(cursor, "Rooted");
        device.enabled = nullableFlag(cursor, "BlockedByEvent");
        Long limit = number(cursor, "BlockedLimitHour");
        device.retries = limit == null ? null : limit.intValue();
        return device;
    }

    /**
     * Writes every field of the record into the Device row with its Id.
     */
    public static void updateDevice(Context context, SessionState device) {
        ContentValues values = new ContentValues();
        values.put("AdminId", device.endTime);
        values.put("MemberId", device.duration);
        values.put("UserAgentId", device.lastSeen);
        values.put("UserAgentProduct", device.network);
        values.put("UserAgentPlatform", device.carrier);
        values.put("UserAgentVersion", device.region);
        values.put("CreationTime", device.device);
        values.put("LastModificationTime", device.appId);
        values.put("DeviceIdentifier", device.version);
        values.put("Name", device.token);
        values.put("OS", device.locale);
        values.put("DeletionTime", device.model);
        values.put("WipeTime", device.osName);
        values.put("TelephoneNumber", device.notes);
        values.put("WaypointIdReached", device.quota);
        values.put("Blocked", device.synced);
        values.put("AppleMDMEnrolled", device.pending);
        values.put("BlockedRange", device.payload);
        values.put("Brand", device.source);
        values.put("Carrier", device.target);
        values.put("BlockedData", device.tag);
        values.put("Rooted", device.flagged);
        values.put("BlockedByEvent", device.enabled);
        values.put("BlockedLimitHour", device.retries);
        openDatabase(context);
        database.update("Device", values, "Id = ?", args(device.startTime));
        closeDatabase();
    }

    public static Long getDeviceIdByIdentifier(Context context, String deviceIdentifier) {
        return readFirst(context, "SELECT Id FROM Device WHERE DeviceIdentifier = ?", args(deviceIdentifier),
                DataStore::firstNumber);
    }

    /**
     * The devices linked to a member (the children's devices) that are not deleted, in Id order.
     */
    public static ArrayList<SessionState> listDevicesWithMembers(Context context) {
        return readAll(context, "SELECT * FROM Device WHERE MemberId IS NOT NULL AND DeletionTime IS NULL ORDER BY Id",
                null, DataStore::readDevice);
    }

    public static Member getMemberByDeviceId(long deviceId, Context context) {
        return readFirst(context, "SELECT m.Id, m.Name, m.Email, m.Image, m.DeletionTime FROM Member m"
                + " INNER JOIN Device d ON d.MemberId = m.Id WHERE d.Id = ?", args(deviceId), DataStore::readMember);
    }

    public static Admin getAdminByDeviceId(Context context, Long deviceId) {
        return readFirst(context, select(adminColumns, "Admin") + " WHERE Id = (SELECT AdminId FROM Device WHERE Id = ?)",
                args(deviceId), DataStore::readAdmin);
    }

    /**
     * The AccountId of the Admin with this e-mail address, or null.
     */
    public static Long findAccountId(Context context, String email) {
        return readFirst(context, "SELECT AccountId FROM Admin WHERE Email = ?", args(email), DataStore::firstNumber);
    }

    public static Admin getAdminByAccountId(Context context, long accountId) {
        return readFirst(context, select(adminColumns, "Admin") + " WHERE AccountId = ?", args(accountId),
                DataStore::readAdmin);
    }

    public static DeviceConfiguration getDeviceConfiguration(Context context, long deviceId, String key) {
        return readFirst(context, "SELECT Value FROM DeviceConfiguration WHERE DeviceId = ? AND Key = ?"
                + " AND DeletionTime IS NULL", args(deviceId, key), DataStore::readDeviceConfiguration);
    }

    /**
     * When the last sync's download was asked for, or null before the first.
     */
    public static Long getSyncTime(Context context) {
        return readFirst(context, "SELECT Value FROM SystemInfo WHERE Key = ?", args("SyncTime"), DataStore::firstNumber);
    }

    // Locations and places

    public static LocationTrace getLastLocation(Context context, long deviceId) {
        return readFirst(context, select(locationColumns, "Location") + " WHERE DeviceId = ? ORDER BY LocationTime DESC",
                args(deviceId), DataStore::cursorToLocation);
    }

    /**
     * A Type text that names no trace type (compared ignoring case) leaves type null.
     */
    public static LocationTrace cursorToLocation(Cursor cursor) {
        LocationTrace location = new LocationTrace();
        location.deviceId = cursor.getLong(cursor.getColumnIndexOrThrow("DeviceId"));
        String type = text(cursor, "Type");
        for (LocationTrace.TraceType traceType : LocationTrace.TraceType.values()) {
            if (traceType.name().equalsIgnoreCase(type)) {
                location.type = traceType;
            }
        }
        location.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("Latitude"));
        location.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("Longitude"));
        location.locationTime = text(cursor, "LocationTime");
        location.accuracy = cursor.getDouble(cursor.getColumnIndexOrThrow("Accuracy"));
        location.waypointId = number(cursor, "WaypointId");
        return location;
    }

    public static Geofence getWaypoint(Context context, long id) {
        return readFirst(context, select(waypointColumns, "Waypoint") + " WHERE Id = ?", args(id),
                DataStore::readWaypoint);
    }

    public static List<Geofence> listWaypoints(Context context) {
        return readAll(context, select(waypointColumns, "Waypoint") + " WHERE DeletionTime IS NULL", null,
                DataStore::readWaypoint);
    }

    // Contacts and Wi-Fi

    public static Message getContact(Context context, String contactId) {
        return readFirst(context, select(CONTACT_COLUMNS, "Contact") + " WHERE Id = ?", args(contactId),
                DataStore::readContact);
    }

    public static Message readContact(Cursor cursor) {
        Message contact = new Message();
        contact.id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        contact.content = text(cursor, "Content");
        contact.image = cursor.getBlob(cursor.getColumnIndexOrThrow("Image"));
        return contact;
    }

    /**
     * The row's values by column name.
     */
    public static Object readWifi(Cursor cursor) {
        ContentValues wifi = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, wifi);
        return wifi;
    }

    // Block schedules and applications

    public static List<Profile> listBlockSchedules(Context context) {
        return readAll(context, select(blockScheduleColumns, "BlockSchedule")
                + " WHERE DeletionTime IS NULL ORDER BY Name COLLATE NOCASE ASC", null, DataStore::cursorToBlockSchedule);
    }

    public static Profile cursorToBlockSchedule(Cursor cursor) {
        return new Profile(number(cursor, "Id"), number(cursor, "AccountId"), text(cursor, "CreationTime"),
                text(cursor, "Name"), cursor.getLong(cursor.getColumnIndexOrThrow("FromTime")),
                cursor.getLong(cursor.getColumnIndexOrThrow("ToTime")), flag(cursor, "Monday"),
                flag(cursor, "Tuesday"), flag(cursor, "Wednesday"), flag(cursor, "Thursday"), flag(cursor, "Friday"),
                flag(cursor, "Saturday"), flag(cursor, "Sunday"), text(cursor, "DeletionTime"));
    }

    public static Record getApplicationById(Context context, long id) {
        return readFirst(context, select(applicationColumns, "Application") + " WHERE Id = ?", args(id),
                DataStore::readApplication);
    }

    /**
     * The installed application with this package name, or null.
     */
    public static Record getApplicationByIdentifier(Context context, String appIdentifier) {
        return readFirst(context, select(applicationColumns, "Application")
                + " WHERE AppIdentifier = ? AND DeletionTime IS NULL", args(appIdentifier), DataStore::readApplication);
    }

    /**
     * The installed applications by name; system applications only with includeSystem.
     */
    public static List<Record> listApplications(Context context, boolean includeSystem) {
        return readAll(context, select(applicationColumns, "Application") + " WHERE DeletionTime IS NULL"
                + systemFilter(includeSystem) + " ORDER BY Name COLLATE NOCASE ASC", null, DataStore::readApplication);
    }

    public static List<Record> listApplicationsByDevice(long deviceId, Context context, boolean includeSystem) {
        return readAll(context, select(applicationColumns, "Application") + " WHERE DeviceId = ? AND DeletionTime IS NULL"
                + systemFilter(includeSystem) + " ORDER BY Name COLLATE NOCASE ASC", args(deviceId),
                DataStore::readApplication);
    }

    public static List<Record> listBlockedApplications(long deviceId, Context context) {
        return readAll(context, select(applicationColumns, "Application")
                + " WHERE DeviceId = ? AND Blocked = 1 AND DeletionTime IS NULL", args(deviceId),
                DataStore::readApplication);
    }

    // Traffic snapshots

    /**
     * The snapshot of an application for a connection type label and, unless null, a subscriber.
     */
    public static AppDataUsage getApplicationDataUsageSnapshot(Context context, String appId, String source,
                                                               String subscriberId) {
        String sql = select(snapshotColumns, "ApplicationDataUsageSnapshot") + " WHERE AppIdentifier = ? AND Source = ?";
        String[] args = args(appId, source);
        if (subscriberId == null) {
            sql += " AND SourceInfo IS NULL";
        } else {
            sql += " AND SourceInfo = ?";
            args = args(appId, source, subscriberId);
        }
        return readFirst(context, sql, args, DataStore::readSnapshot);
    }

    public static void insertApplicationDataUsageSnapshot(Context context, AppDataUsage snapshot) {
        openDatabase(context);
        snapshot.id = database.insert("ApplicationDataUsageSnapshot", null, snapshotValues(snapshot));
        closeDatabase();
    }

    public static void updateApplicationDataUsageSnapshot(Context context, AppDataUsage snapshot) {
        openDatabase(context);
        database.update("ApplicationDataUsageSnapshot", snapshotValues(snapshot), "Id = ?", args(snapshot.id));
        closeDatabase();
    }

    public static void deleteApplicationDataUsageSnapshots(Context context) {
        openDatabase(context);
        database.delete("ApplicationDataUsageSnapshot", null, null);
        closeDatabase();
    }

    // Row readers

    private static Member readMember(Cursor cursor) {
        Member member = new Member();
        member.id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        member.name = text(cursor, "Name");
        member.email = text(cursor, "Email");
        member.photo = cursor.getBlob(cursor.getColumnIndexOrThrow("Image"));
        member.deletedAt = text(cursor, "DeletionTime");
        return member;
    }

    private static Admin readAdmin(Cursor cursor) {
        Admin admin = new Admin();
        admin.serverId = number(cursor, "Id");
        admin.username = text(cursor, "Username");
        admin.name = text(cursor, "Name");
        admin.email = text(cursor, "Email");
        admin.phoneNumber = text(cursor, "TelephoneNumber");
        admin.photo = cursor.getBlob(cursor.getColumnIndexOrThrow("Image"));
        admin.waypointNotification = nullableFlag(cursor, "EmailWaypointNotification");
        admin.newsletterNotification = nullableFlag(cursor, "EmailNewsletterNotification");
        admin.accountActivityNotification = nullableFlag(cursor, "EmailAccountActivityNotification");
        admin.reportNotification = nullableFlag(cursor, "ReportNotification");
        return admin;
    }

    private static DeviceConfiguration readDeviceConfiguration(Cursor cursor) {
        DeviceConfiguration configuration = new DeviceConfiguration();
        configuration.value = text(cursor, "Value");
        return configuration;
    }

    private static Geofence readWaypoint(Cursor cursor) {
        Geofence waypoint = new Geofence();
        waypoint.id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        waypoint.name = text(cursor, "Name");
        waypoint.note = text(cursor, "Address");
        waypoint.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("Latitude"));
        waypoint.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("Longitude"));
        waypoint.radius = cursor.getInt(cursor.getColumnIndexOrThrow("Radius"));
        waypoint.deletedAt = text(cursor, "DeletionTime");
        return waypoint;
    }

    private static Record readApplication(Cursor cursor) {
        Record application = new Record();
        application.id = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        application.owner.appIdentifier = text(cursor, "AppIdentifier");
        application.owner.name = text(cursor, "Name");
        application.owner.iconData = cursor.getBlob(cursor.getColumnIndexOrThrow("Image"));
        application.owner.permissions = text(cursor, "Permissions");
        application.owner.installTime = text(cursor, "InstallationTime");
        application.owner.googlePlay = flag(cursor, "GooglePlaySource");
        application.blocked = flag(cursor, "Blocked");
        application.blockSchedules = text(cursor, "BlockedRange");
        application.malicious = flag(cursor, "Malicious");
        application.system = nullableFlag(cursor, "System");
        return application;
    }

    private static AppDataUsage readSnapshot(Cursor cursor) {
        AppDataUsage snapshot = new AppDataUsage();
        snapshot.id = number(cursor, "Id");
        snapshot.appId = text(cursor, "AppIdentifier");
        snapshot.startDate = text(cursor, "FromTime");
        snapshot.endDate = text(cursor, "ToTime");
        snapshot.rxBytes = number(cursor, "Downloaded");
        snapshot.txBytes = number(cursor, "Uploaded");
        String source = text(cursor, "Source");
        for (ConnectionType type : ConnectionType.values()) {
            if (type.label.equals(source)) {
                snapshot.connectionType = type;
            }
        }
        snapshot.subscriberId = text(cursor, "SourceInfo");
        return snapshot;
    }

    private static ContentValues snapshotValues(AppDataUsage snapshot) {
        ContentValues values = new ContentValues();
        values.put("AppIdentifier", snapshot.appId);
        values.put("FromTime", snapshot.startDate);
        values.put("ToTime", snapshot.endDate);
        values.put("Downloaded", snapshot.rxBytes);
        values.put("Uploaded", snapshot.txBytes);
        values.put("Source", snapshot.connectionType == null ? null : snapshot.connectionType.label);
        values.put("SourceInfo", snapshot.subscriberId);
        return values;
    }

    private static Long firstNumber(Cursor cursor) {
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    // Query helpers

    private static <T> ArrayList<T> readAll(Context context, String sql, String[] args, RowReader<T> reader) {
        ArrayList<T> rows = new ArrayList<>();
        openDatabase(context);
        Cursor cursor = database.rawQuery(sql, args);
        while (cursor.moveToNext()) {
            rows.add(reader.read(cursor));
        }
        cursor.close();
        closeDatabase();
        return rows;
    }

    private static <T> T readFirst(Context context, String sql, String[] args, RowReader<T> reader) {
        ArrayList<T> rows = readAll(context, sql + " LIMIT 1", args, reader);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static String select(String[] columns, String table) {
        return "SELECT " + TextUtils.join(", ", columns) + " FROM " + table;
    }

    private static String systemFilter(boolean includeSystem) {
        return includeSystem ? "" : " AND (System IS NULL OR System = 0)";
    }

    private static String[] args(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static Long number(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    /**
     * True only for a stored 1; null counts as false.
     */
    private static boolean flag(Cursor cursor, String column) {
        Long value = number(cursor, column);
        return value != null && value == 1;
    }

    private static Boolean nullableFlag(Cursor cursor, String column) {
        Long value = number(cursor, column);
        return value == null ? null : value == 1;
    }
}
