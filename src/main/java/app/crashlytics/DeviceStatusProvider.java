package app.crashlytics;

import android.content.Context;

import app.config.ConnectivityInfo;
import app.json.JsonSerializer;
import app.util.PreferenceStore;

/**
 * A store over this device's local data, told apart by kind (16 the managed configuration, 18 the
 * notifications). The stores built on it reach the database through context.
 */
public class DeviceStatusProvider {

    public static final String MANAGED_CONFIGURATION = "managedConfiguration";

    public final Context context;
    public final int kind;

    public DeviceStatusProvider(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    /** The managed configuration last applied, or null. */
    public ConnectivityInfo loadManagedConfiguration() {
        String json = PreferenceStore.preferences(context).getString(MANAGED_CONFIGURATION, null);
        return json == null ? null : new JsonSerializer().deserialize(json, ConnectivityInfo.class);
    }

    public void writeManagedConfiguration(ConnectivityInfo config) {
        PreferenceStore.preferences(context).edit()
                .putString(MANAGED_CONFIGURATION, new JsonSerializer().toJsonObject(config).toString()).apply();
    }
}
