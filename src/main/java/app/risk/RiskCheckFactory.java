package app.risk;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

import app.alert.GeofenceAlert;
import app.alert.SecurityAlert;
import app.alert.SpannableAlertFormatter;
import app.db.DataStore;
import app.message.NotificationItem;
import app.report.ReportRecord;

import telephony.BaseSimInfo;

/**
 * Picks the check that handles a report's category and builds its
 * notification. An active, outdated report gets its notification deleted
 * and yields no result.
 */
public class RiskCheckFactory {

    /**
     * Category names are compared exactly and case-sensitively, so a report type must match these
     * spellings, including "InstallFromUnkwnownSource", character for character.
     */
    public static final List<String> WIFI_THREATS = Arrays.asList("BlacklistedWifi", "UnsecuredWifi", "UnknownWifi", "UnusualUploadTraffic");
    public static final List<String> STORAGE_THREATS = Arrays.asList("ExternalStorage", "InternalStorage");
    public static final List<String> SETTING_CHECKS = Arrays.asList("Accessibility", "AppUsage", "DataRoaming",
                                                                    "LocationMode", "Wifi", "DevelopmentMode",
                                                                    "Encrypted", "InstallFromUnkwnownSource",
                                                                    "ShowPassword", "UnlockSecurity");
    public static final List<String> APP_THREATS = Arrays.asList("AppInstalled", "AppInstalledFromUnknownSource",
                                                                 "BlockedAppPermissions", "BlockedApps",
                                                                 "MaliciousAppInstalled");
    public static final List<String> DATA_USAGE_THREATS = Arrays.asList("DailyDataUsage", "MonthlyDataUsage");
    public static final List<String> PRIVACY_THREATS = Arrays.asList("NonEncryptedConnection", "PrivacyLeaks",
                                                                     "BlockedIPs", "UnsecuredSSL",
                                                                     "IpConnectionWarning", "BlockVoIP");

    /**
     * The first matching branch wins, and an unlisted type falls to SpannableAlertFormatter with
     * 3. A null report type throws NullPointerException at the first compareTo.
     */
    public static NotificationItem runCheck(Context context, ReportRecord reportItem, int apiVersion) {
        NotificationItem result;
        BaseSimInfo resultBuilder;

        if (reportItem.type.compareTo("DeviceConfiguration") == 0) {
            resultBuilder = new GeofenceAlert(context, 0);
        } else if (reportItem.type.compareTo("Location") == 0) {
            resultBuilder = new GeofenceAlert(context, 1);
        } else if (WIFI_THREATS.contains(reportItem.type)) {
            resultBuilder = new SpannableAlertFormatter(context, 2);
        } else if (STORAGE_THREATS.contains(reportItem.type)) {
            resultBuilder = new SpannableAlertFormatter(context, 4);
        } else if (SETTING_CHECKS.contains(reportItem.type)) {
            resultBuilder = new SpannableAlertFormatter(context, 0);
        } else if (APP_THREATS.contains(reportItem.type)) {
            resultBuilder = new SecurityAlert(context, 1);
        } else if (DATA_USAGE_THREATS.contains(reportItem.type)) {
            resultBuilder = new SpannableAlertFormatter(context, 1);
        } else if (PRIVACY_THREATS.contains(reportItem.type)) {
            resultBuilder = new SecurityAlert(context, 0);
        } else {
            resultBuilder = new SpannableAlertFormatter(context, 3);
        }

        // isOutdated is checked only for active reports. When both hold, the stored notification
        // is deleted and the caller gets null, meaning nothing to show.
        if (resultBuilder.isActive(reportItem) && resultBuilder.isOutdated(reportItem)) {
            DataStore.deleteNotification(context, reportItem.id);

            return null;
        }

        result = resultBuilder.buildResult(context, reportItem, apiVersion);

        // buildResult may return null, in which case no report fields are copied. Otherwise silent
        // comes from pinned, ongoing from read, category from type and channel from category.
        if (result != null) {
            result.silent = reportItem.pinned;
            result.ongoing = reportItem.read;
            result.category = reportItem.type;
            result.channel = reportItem.category;
        }

        return result;
    }
}
