package app.crashlytics;

import android.content.Context;

/**
 * A store over this device's local data, told apart by kind (16 the managed configuration, 18 the
 * notifications). The stores built on it reach the database through context.
 */
public class DeviceStatusProvider {

    public final Context context;
    public final int kind;

    public DeviceStatusProvider(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }
}
