package util;

import android.database.sqlite.SQLiteDatabase;

/**
 * Runs several SQL statements on one database, in the order given.
 */
public class SqlBatchExecutor {

    public static void execute(SQLiteDatabase db, String... statements) {
        for (String statement : statements) {
            db.execSQL(statement);
        }
    }
}
