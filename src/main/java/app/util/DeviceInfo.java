/*
 * Builds diagnostic text about the running mode and the stored device records. getSessionInfo
 * joins the running mode, the device kept in AppPreferences and every row of the Device table,
 * each device written as five labelled fields ending in ";".
 */
package app.util;

import android.content.Context;
import android.database.Cursor;

import app.dbutil.ResultLists;
import app.db.DataStore;
import app.device.SessionState;

import java.util.ArrayList;

public class DeviceInfo {

    public static String getDatabaseDevicesInfo(Context context) {
        String value = "";

        // Rows are appended, in case-insensitive name order, to the list returned by
        // ResultLists.openAndCreate; DataStore.database is queried directly and then closed
        // through DataStore.closeDatabase, so it must be open at this point.
        ArrayList<SessionState> devices = ResultLists.openAndCreate(context);
        Cursor rs = DataStore.database.rawQuery("SELECT * FROM Device ORDER BY Name COLLATE NOCASE ASC", null);
        while (rs.moveToNext()) {
            SessionState device = DataStore.readDevice(rs);
            devices.add(device);
        }
        rs.close();
        DataStore.closeDatabase();

        // With no devices the result is the empty string, not the heading alone.
        if (devices.size() > 0) {
            value = "devices Database:";

            for (SessionState device : devices) {
                value = value + "CreationTime " + device.device + ",DeviceIdentifier " + device.version + ",DeviceId " + device.startTime + ",Name " + device.token + ",OS " + device.locale + ";";
            }
        }

        return value;
    }

    public static String getPreferenceDeviceInfo(Context context) {
        String value = "";

        SessionState device = AppPreferences.getDevice(context);
        if (device != null)
            value = "device SharedPreference:CreationTime " + device.device + ",DeviceIdentifier " + device.version + ",DeviceId " + device.startTime + ",Name " + device.token + ",OS " + device.locale + ";";

        return value;
    }

    public static String getSessionInfo(Context context) {
        String value;

        // Running mode 2 is labelled Admin and any other value Member; e.g. mode 1 with no stored
        // device and an empty table gives just "RunningMode:Member;".
        if (AppPreferences.getRunningMode(context) == 2)
            value = "RunningMode:Admin;" + getPreferenceDeviceInfo(context) + getDatabaseDevicesInfo(context);
        else
            value = "RunningMode:Member;" + getPreferenceDeviceInfo(context) + getDatabaseDevicesInfo(context);

        return value;
    }

}
