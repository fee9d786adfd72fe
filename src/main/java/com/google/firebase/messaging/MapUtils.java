package com.google.firebase.messaging;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The app's own schema helper (not a Firebase class), used by the database upgrade steps.
 */
public class MapUtils {

    /**
     * True when the table has a column of that name. A missing table has no columns. PRAGMA takes
     * no bound parameters, so the table name, which callers pass as a constant, is part of the
     * statement.
     */
    public static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        boolean found = false;
        int nameIndex = cursor.getColumnIndex("name");
        while (!found && cursor.moveToNext()) {
            found = column.equalsIgnoreCase(cursor.getString(nameIndex));
        }
        cursor.close();
        return found;
    }
}
