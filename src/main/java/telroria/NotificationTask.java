/*
 * Writes or removes rows in the SystemNotification table, keyed by a cache holder's resource id
 * and rule id. The constructor fixes the kind and keeps the status provider, whose context is used
 * to open the shared DataStore database. Each apply call opens that database, runs one statement
 * and closes it again.
 */
package telroria;

import android.content.ContentValues;
import android.content.Context;

import app.crashlytics.DeviceStatusProvider;

import app.db.DataStore;

import holder.CacheHolder;

import java.util.concurrent.atomic.AtomicInteger;

public class NotificationTask {

    public final int kind;

    public DeviceStatusProvider owner;

    public NotificationTask(DeviceStatusProvider provider, int kind) {
        this.kind = kind;
        // Every branch stores the same provider, so kind only decides which path apply takes
        // later.
        switch (kind) {
            case 3:
                this.owner = provider;
                break;
            case 1:
                this.owner = provider;
                break;
            case 2:
                this.owner = provider;
                break;
            default:
                this.owner = provider;
                break;
        }
    }

    /**
     * Kind 0 deletes the stored notification, every other kind stores it.
     */
    public void apply(CacheHolder c) {
        switch (kind) {
            case 0: {
                Context context = owner.context;
                AtomicInteger counter = DataStore.openCount;
                String notificationUid = c.resourceId;
                // With a null resource id nothing is deleted and the database is not opened at
                // all.
                if (notificationUid != null) {
                    // Bound in order to the two placeholders; the numeric rule id is passed as
                    // text.
                    String[] whereArgs = new String[] {
                            notificationUid
                            , String.valueOf(c.ruleId)
                    };
                    DataStore.openDatabase(context);
                    DataStore.database.delete("SystemNotification", "ResourceId = ? AND RuleId = ? ", whereArgs);
                    DataStore.closeDatabase();
                }
                return;
            }
            default: {
                Context context = owner.context;
                AtomicInteger counter = DataStore.openCount;
                // Nothing here checks for an existing row with the same ids; whether a repeated
                // store adds a second row depends on the table's own constraints.
                ContentValues cv = new ContentValues();
                cv.put("ResourceId", c.resourceId);
                cv.put("Info", c.info);
                cv.put("RuleId", c.ruleId);
                DataStore.openDatabase(context);
                DataStore.database.insert("SystemNotification", null, cv);
                DataStore.closeDatabase();
                return;
            }
        }
    }

}
