package app.dbutil;

import android.content.Context;

import app.db.DataStore;

import java.util.ArrayList;

/**
 * Starts a read over DataStore.database.
 */
public class ResultLists {

    /**
     * Opens the database and returns an empty list for the rows; the caller queries
     * DataStore.database, then calls DataStore.closeDatabase.
     */
    public static <T> ArrayList<T> openAndCreate(Context context) {
        DataStore.openDatabase(context);
        return new ArrayList<>();
    }
}
