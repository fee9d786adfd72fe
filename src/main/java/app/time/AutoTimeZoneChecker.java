/*
 * Reads the global auto_time_zone setting through a stored context and reports whether automatic
 * time zone is on.
 */
package app.time;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import app.compat3.ContextHolder;
import app.error.ApiLevelException;

public class AutoTimeZoneChecker {

    private static final String AUTO_TIME_ZONE_SETTING_NAME = "auto_time_zone";

    public ContextHolder settings;

    public AutoTimeZoneChecker(Context context) {
        settings = new ContextHolder(context);
    }

    /**
     * Throws ApiLevelException below API 17 and SettingNotFoundException when the setting is
     * absent. Any nonzero stored value counts as on.
     */
    public boolean isAutoTimeZone() throws Settings.SettingNotFoundException, ApiLevelException {
        ContextHolder holder = this.settings;
        int sdkInt = Build.VERSION.SDK_INT;
        // the setting exists only from Jelly Bean MR1 on
        if (sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            throw new ApiLevelException();
        }
        ContentResolver contentResolver = holder.context.getContentResolver();
        if (sdkInt < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            throw new ApiLevelException();
        }
        int value = Settings.Global.getInt(contentResolver, AutoTimeZoneChecker.AUTO_TIME_ZONE_SETTING_NAME);
        return value != 0;
    }

}
