package app.cache;

import android.content.Context;

import app.data.Record;
import app.db.DataStore;

/**
 * Looks up this device's applications in the local database.
 */
public class CacheHolder {

    public static CacheHolder instance;

    public final Context context;

    public CacheHolder(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CacheHolder getInstance(Context context) {
        if (instance == null) {
            instance = new CacheHolder(context);
        }
        return instance;
    }

    /**
     * The application row with this id, or null; a null id finds nothing.
     */
    public Record getRecord(Long id) {
        return id == null ? null : DataStore.getApplicationById(context, id);
    }

    /**
     * The installed application with this package name, or null.
     */
    public Record findByPackageName(String packageName) {
        return DataStore.getApplicationByIdentifier(context, packageName);
    }
}
