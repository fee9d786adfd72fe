/*
 * Reads stored rows from the DataStore Notification table and turns them into NotificationItem
 * entries through RiskCheckFactory.runCheck. For a set of categories the rows are merged per type;
 * for a single type each row becomes its own entry. Static helpers find downloaded Ids not yet
 * stored and post stored rows to the status bar; they expect the database to be open already,
 * while the two list queries close it after reading. Archive and block checks go to eight
 * NotificationArchiver instances built over one DeviceStatusProvider in initStores. insertIfAbsent
 * queues a notification record for sync unless a matching one exists for the current session.
 */
package app.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;

import app.action.MapLocationAction;
import app.action.NotificationListAction;
import app.dbutil.ResultLists;
import app.crashlytics.DeviceStatusProvider;
import app.db.DataStore;
import app.device.SessionState;
import app.device2.NotificationHelper;
import app.json.CacheRecord;
import app.json.RecordJsonMapper;
import app.json.RequestQueue;
import app.message.NotificationItem;
import app.notification2.NotificationArchiver;
import app.notifications.list.ContextProvider;
import app.report.ReportRecord;
import app.risk.RiskCheckFactory;
import app.util.AppPreferences;

import com.sollator.activity.AdminActivity;
import com.sollator.service.SynchronizerService;

import record.NotificationRecord;

import app.identity.DeviceIdProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationRepository implements NotificationSource{

    /**
     * When set, its context is used to build items instead of the stored context field.
     */
    public ContextProvider owner;
    public Context context;
    public NotificationArchiver eventStore;
    public NotificationArchiver typeStore;
    public NotificationArchiver syncStore;
    public NotificationArchiver archiveStore;
    public NotificationArchiver categoryStore;
    public NotificationArchiver webDomainStore;
    public NotificationArchiver webCategoryStore;
    public NotificationArchiver deletionStore;

    /**
     * Passes the item's id to deletionStore when autoCancel is set, otherwise to categoryStore,
     * and returns that store's boolean result.
     */
    public boolean canRemove(NotificationItem item) {
        long eventId = item.id;
        if (item.autoCancel) return deletionStore.archiveById(eventId);
        return categoryStore.archiveById(eventId);
    }

    /**
     * Web category types are checked against webCategoryStore and anything else against
     * webDomainStore, both by the type string.
     */
    public boolean isBlocked(String category) {
        return com.google.firebase.messaging.AppHelpers.isWebCategoryType(category) ? webCategoryStore.archiveByType(category) : webDomainStore.archiveByType(category);
    }

    /**
     * Takes only rows that are not deleted or archived and whose category is in the list. Rows
     * come pinned first, then newest. Rows of one type collapse into the first of them.
     */
    public List<NotificationItem> getNotificationsForCategories(List<String> categories) {
        ArrayList<NotificationItem> items = new ArrayList<>();
        // Opens the database and starts an empty list; the table rows are appended to it.
        ArrayList<ReportRecord> rows = ResultLists.openAndCreate(eventStore.db.context);
        // With an empty list both stay null and the clause reads IN(null), which SQL matches
        // against no row, so the result is empty.
        String categoryList = null;
        String[] categoryArgs = null;
        if (categories.size() > 0) {
            String res = "";
            categoryArgs = new String[categories.size()];

            // Builds one placeholder per category plus the matching bind argument; for example,
            // ["A", "B"] gives "?,?" and args {"A", "B"}.
            for(int i=0;i < categories.size(); i++) {

                categoryArgs[i] = String.valueOf(categories.get(i));
                if (i + 1 < categories.size()) {
                    res +=  "?,";
                } else {
                    res +=  "?";
                }

            }
            categoryList = res;



        }

        String sel = "DeletionTime IS NULL AND (Archived IS NULL OR Archived= 0) AND Category IN(" + categoryList + ") ";
        // The sort order decides which row survives merging below: the first row of a type, pinned
        // first and then newest, is the one kept.
        Cursor cursor = DataStore.database.query("Notification",
                DataStore.notificationColumns, sel, categoryArgs, null, null,
                "Pinned DESC, EventTime DESC, Id DESC ");
        while (cursor.moveToNext()) {
            try {
                ReportRecord log = DataStore.readNotification(cursor);
                rows.add(log);
            } catch (JSONException ignored) { ignored.printStackTrace();}
        }
        cursor.close();
        // All rows are read before closing, so the merging loop works only on memory.
        DataStore.closeDatabase();
        ArrayList<String> processed = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            String type = rows.get(i).type;
            // The two blocked-web types are never listed here, and a type that already
            // produced an item is not listed again.
            if (type.equals("BlockedWebCategories") ||
                    type.equals("BlockedWebDomains") ||
                    processed.contains(type)) continue;
            // Example: three rows of one type give collapseCount 3, and the message moreSevere
            // picks across all three is carried by the earliest row in sort order.
            int collapseCount = 1;
            String collapseMessage = rows.get(i).message;
            // Merge the messages of later rows with the same type into this one
            for (int j = i + 1; j < rows.size(); j++) {
                String otherType = rows.get(j).type;
                if (otherType.equals(type)) {
                    String otherMessage = rows.get(j).message;
                    collapseMessage = com.google.firebase.messaging.AppHelpers.moreSevere(otherMessage, collapseMessage);
                    collapseCount++;
                }
            }
            // Written back onto the record so that runCheck builds the item from the merged
            // message.
            rows.get(i).message = collapseMessage;
            Context context = this.context;
            if (owner != null) context = owner.getContext();
            NotificationItem notificationItem = RiskCheckFactory.runCheck(context, rows.get(i), collapseCount);
            if (notificationItem != null) {
                // A merged item loses its tag and is marked silent; a single row keeps whatever
                // runCheck set.
                if (collapseCount > 1) {
                    notificationItem.tag = null;
                    notificationItem.silent = true;
                }
                // category takes the row's type, and channel takes the row's category column.
                notificationItem.category = rows.get(i).type;
                notificationItem.channel = rows.get(i).category;
                items.add(notificationItem);
                // A type is marked only when an item was produced, so after a null result a
                // later row of that type is tried again.
                processed.add(type);
            }
        }
        return items;
    }

    /**
     * Lists every live row of one type in query order, each with a count of 1 and no merging; rows
     * for which runCheck returns null are skipped.
     */
    public List<NotificationItem> getNotificationsForType(String type) {
        ArrayList<NotificationItem> items = new ArrayList<>();
        ArrayList<ReportRecord> rows = ResultLists.openAndCreate(archiveStore.db.context);
        String sel = "DeletionTime IS NULL AND Type = ? AND (Archived IS NULL OR Archived= 0 )";
        String[] args = new String[]{type};
        Cursor notifyRows = DataStore.database.query("Notification",
                DataStore.notificationColumns, sel, args, null, null,
                "Pinned DESC, EventTime DESC, Id DESC ");
        while (notifyRows.moveToNext()) {
            try {
                ReportRecord log = DataStore.readNotification(notifyRows);
                rows.add(log);
            } catch (JSONException ignored) { ignored.printStackTrace();}
        }
        notifyRows.close();
        DataStore.closeDatabase();
        // The owner's context, when present, replaces the one stored at construction.
        Context context = this.context;
        if (owner != null) context = owner.getContext();
        for (ReportRecord log : rows) {
            NotificationItem notificationItem = RiskCheckFactory.runCheck(context, log, 1);
            if (notificationItem != null) {
                items.add(notificationItem);
            }
        }
        return items;
    }

    /** The Ids of the downloaded rows that the Notification table does not hold yet; the database is open. */
    public static List<Long> newIds(JSONArray rows) {
        List<Long> ids = new ArrayList<>();
        // A null array gives an empty list, and a missing Id reads as 0 through optLong. Example:
        // Ids 5 and 9 with 5 already stored give [9]. An absent Id repeated in the array is listed
        // once per occurrence.
        for (int i = 0; rows != null && i < rows.length(); i++) {
            long id = rows.optJSONObject(i).optLong("Id");
            if (DatabaseUtils.queryNumEntries(DataStore.database, "Notification", "Id = ?",
                    new String[]{String.valueOf(id)}) == 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Posts each stored notification that the lists show on the status bar, with its list item's
     * texts, on the channel of its type (places, emergencies, device settings, else security). A tap
     * opens the list: on a supervised device the security list of that type, else the console's
     * notifications. The database is open.
     */
    public static void post(Context context, List<Long> ids) {
        for (long id : ids) {
            // Only a live row with a type is posted. A missing row, a JSON read failure or a null
            // item from runCheck skips this id.
            Cursor cursor = DataStore.database.query("Notification", DataStore.notificationColumns,
                    "Id = ? AND Type IS NOT NULL AND DeletionTime IS NULL AND (Archived IS NULL OR Archived= 0)",
                    new String[]{String.valueOf(id)}, null, null, null);
            ReportRecord record = null;
            try {
                if (cursor.moveToFirst()) record = DataStore.readNotification(cursor);
            } catch (JSONException ignored) { ignored.printStackTrace();}
            cursor.close();
            NotificationItem item = record == null ? null : RiskCheckFactory.runCheck(context, record, 1);
            if (item == null) continue;
            // Objects.toString with a null default keeps a missing title as null and otherwise
            // turns the styled text into a plain String.
            String title = Objects.toString(item.styledTitle, null);
            // Running mode 1 opens the list for this row's type; any other mode opens
            // AdminActivity on its notifications view.
            Intent tap = AppPreferences.getRunningMode(context) == 1
                    ? new NotificationListAction(context, record.type, title).buildIntent()
                    : new Intent(context, AdminActivity.class).putExtra("extra_display_view", "notifications_view");
            // Example: a Location row whose action is a MapLocationAction gives 4, any other
            // Location row 2, DeviceConfiguration 3, and every other type 1.
            int type = record.type.equals("Location") ? (item.action instanceof MapLocationAction ? 4 : 2)
                    : record.type.equals("DeviceConfiguration") ? 3 : 1;
            // The row id serves as both the request code and the notification id, so each row gets
            // its own pending intent. Posting the same id again updates that notification and its
            // intent extras.
            NotificationHelper.showNotification(context, PendingIntent.getActivity(context, (int) id, tap,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE),
                    title, Objects.toString(item.styledText, null), (int) id, type);
        }
    }

    /**
     * Without an owner, every item is built with this context.
     */
    public NotificationRepository(Context context) {
        initStores(context);
    }

    /**
     * Removes every notification of the type.
     */
    public void deleteByType(String type) {
        // Delegates to categoryStore by type and does not return the store's result.
        categoryStore.archiveByType(type);
    }

    public NotificationRepository(ContextProvider owner) {
        this.owner = owner;
        initStores(owner.getContext());
    }

    /**
     * Called from both constructors. Every archiver shares one provider and differs only by its
     * integer argument.
     */
    public final void initStores(final Context context) {
        this.context = context;
        DeviceStatusProvider provider = new DeviceStatusProvider(context, 18);
        eventStore = new NotificationArchiver(provider, 7);
        categoryStore = new NotificationArchiver(provider, 5);
        typeStore = new NotificationArchiver(provider, 0);
        syncStore = new NotificationArchiver(provider, 1);
        archiveStore = new NotificationArchiver(provider, 6);
        webDomainStore = new NotificationArchiver(provider, 4);
        webCategoryStore = new NotificationArchiver(provider, 2);
        deletionStore = new NotificationArchiver(provider, 3);
    }

    /**
     * Returns false without queuing when a stored record from this session already matches the
     * event. It also returns false when nothing matched, required is set and no user is given.
     * Otherwise it queues a new record and returns whether the queue accepted it.
     */
    public boolean insertIfAbsent(Long eventId, boolean required, Long userId, String internalInfo) {
        Context context = this.context;
        DeviceIdProvider identityProvider = DeviceIdProvider.getInstance(context);
        SessionState session = identityProvider.getSession();
        // Only records from the current session's start time onward are searched.
        List<ReportRecord> matches = DataStore.queryByField(context, session.startTime, "eventId", eventId);
        int matchCount = matches.size();
        if (matchCount > 0) {
            for (ReportRecord item : matches) {
                // A null userId matches any stored user; a given one must equal the stored userId.
                boolean userMatch = userId == null || (item.userId != null && item.userId.equals(userId));
                if (!userMatch) continue;
                // When internalInfo is given, the stored payload must hold an equal string under
                // that key; a missing key or a non-string value counts as no match.
                if (internalInfo != null) {
                    boolean infoMatch = false;
                    try {
                        JSONObject data = item.payload;
                        Object rawInfo = data.get("internalInfo");
                        if (rawInfo instanceof String) {
                            String savedInfo = (String) rawInfo;

                            infoMatch = internalInfo.equals(savedInfo);
                        }
                    } catch (JSONException ignored) {}
                    if (!infoMatch) continue;
                }
                // The first record matching every given field ends the method without queuing. For
                // example, eventId 42 and userId 7 with a stored record for user 7 return false.
                return false;
            }

        } else if (required && userId == null) {
            // The required check applies only when no record of the event exists; if records exist
            // but none match, the method goes on to queue a new one.
            return false;
        }
        NotificationRecord change = new NotificationRecord();
        change.userId = userId;
        change.eventId = eventId;
        change.internalInfo = internalInfo;
        CacheRecord item = RecordJsonMapper.toEnvelope(change, 1);
        // SynchronizerService is started with the scan_cache action only when the queue accepts
        // the record; a rejected merge starts nothing.
        boolean queued = RequestQueue.mergeUnique(context, item, false);
        if (queued) {
            Intent scanner = new Intent(context, SynchronizerService.class);
            scanner.setAction("scan_cache");
            SynchronizerService.start(context, scanner);
        }
        return queued;
    }
}
