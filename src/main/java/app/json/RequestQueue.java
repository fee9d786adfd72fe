package app.json;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.db.DataStore;

/**
 * The local queue of changes waiting to be sent to the server (the RequestQueue table).
 */
public class RequestQueue {

    /**
     * Adds the record to the queue. With unique set, a record equal to one already queued (same
     * method, path and parameter) is not added again. Returns whether a row was added.
     */
    public static boolean mergeUnique(Context context, CacheRecord record, boolean unique) {
        String method = String.valueOf(record.method);
        DataStore.openDatabase(context);
        boolean queued = false;
        boolean present = false;
        if (unique) {
            Cursor cursor = DataStore.database.query("RequestQueue", new String[]{"Id"},
                    "Method = ? AND Path = ? AND Parameter = ?", new String[]{method, record.path, record.parameter},
                    null, null, null);
            present = cursor.moveToFirst();
            cursor.close();
        }
        if (!present) {
            ContentValues values = new ContentValues();
            values.put("Method", record.method);
            values.put("Path", record.path);
            values.put("Parameter", record.parameter);
            queued = DataStore.database.insert("RequestQueue", null, values) != -1;
        }
        DataStore.closeDatabase();
        return queued;
    }
}
