package app.identity;

import android.content.Context;

import app.device.SessionState;
import app.util.AppPreferences;

/**
 * This device's identity: its record as stored at enrolment.
 */
public class DeviceIdProvider {

    public final Context context;

    public DeviceIdProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DeviceIdProvider getInstance(Context context) {
        return new DeviceIdProvider(context);
    }

    /** The device record (device is its CreationTime), or null before enrolment. */
    public SessionState getSession() {
        return AppPreferences.getDevice(context);
    }

    /** The Id of this device's record (its startTime), or null before enrolment. */
    public Long getDeviceId() {
        SessionState session = getSession();
        return session == null ? null : session.startTime;
    }
}
