package app.traffic2;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Finds the uid an installed package runs under, the key of the traffic counters.
 */
public class CellLookup {
    public final Context context;

    public CellLookup(Context context) {
        this.context = context;
    }

    /** The package's uid, or null when it is not installed. */
    public Integer lookup(String packageName) {
        try {
            return context.getPackageManager().getApplicationInfo(packageName, 0).uid;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
