package app.notification2;

import android.content.ContentValues;

import app.crashlytics.DeviceStatusProvider;
import app.db.DataStore;

/**
 * One of the notification stores of NotificationRepository, chosen by kind: 2 and 3 archive rows
 * (they leave the lists but stay in the table), 4 and 5 delete them. The other kinds only lend
 * their provider's context.
 */
public class NotificationArchiver {

    public final DeviceStatusProvider db;
    public final int kind;

    public NotificationArchiver(DeviceStatusProvider db, int kind) {
        this.db = db;
        this.kind = kind;
    }

    /**
     * Archives or deletes the notification with this id; true when a row changed.
     */
    public boolean archiveById(long id) {
        return apply("Id = ?", String.valueOf(id));
    }

    /**
     * Archives or deletes every notification of this type; true when a row changed.
     */
    public boolean archiveByType(String type) {
        return apply("Type = ?", type);
    }

    public void delete(long id) {
        archiveById(id);
    }

    public final boolean apply(String where, String arg) {
        String[] args = new String[]{arg};
        int changed = 0;
        DataStore.openDatabase(db.context);
        switch (kind) {
            case 2:
            case 3: {
                ContentValues values = new ContentValues();
                values.put("Archived", 1);
                changed = DataStore.database.update("Notification", values, where, args);
                break;
            }
            case 4:
            case 5:
                changed = DataStore.database.delete("Notification", where, args);
                break;
        }
        DataStore.closeDatabase();
        return changed > 0;
    }
}
