package app.identity;

import android.content.Context;

import app.device.SessionState;
import app.util.AppPreferences;

/**
 * This device's own record and id, as last stored on the device.
 */
public class DeviceIdProvider {

    public final Context context;

    public DeviceIdProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DeviceIdProvider getInstance(Context context) {
        return new DeviceIdProvider(context);
    }

    /**
     * The Device record of this device, or null before one is stored.
     */
    public SessionState getSession() {
        return AppPreferences.getDevice(context);
    }

    /**
     * The Id of this device's record, or null before one is stored.
     */
    public Long getDeviceId() {
        SessionState session = getSession();
        return session == null ? null : session.startTime;
    }
}
