/*
 * Turns a ReportRecord into the title and body text of an alert, choosing strings first by the
 * kind fixed at construction and then by the record's type. buildTitle needs only the type.
 * buildBody also reads the payload's internalInfo entry, which may be a plain value, a byte count,
 * or an object with limit, average or zone fields. formatUsageLimit and roamingZoneText are
 * helpers that buildBody calls for the upload-traffic and data-usage cases. Both builders return
 * null when no text applies to the kind and type.
 */
package app.alert;

import android.content.Context;
import android.text.SpannableString;

import app.report.ReportRecord;

import com.galdalia.security.R;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class SpannableAlertFormatter extends BaseAlert {
    /**
     * Selects the alert group: 0, 1, 2 and 3 each have their own set of types, and every other
     * value falls to the storage group.
     */
    public final int kind;

    public SpannableAlertFormatter(Context context, int kind) {
        super(context);
        this.kind = kind;
    }

    @Override
    public SpannableString buildTitle(ReportRecord data) {
        // Each inner switch matches data.type exactly, so the same type under another kind gives
        // null.
        switch (this.kind) {
            // Each setting's display name is slotted into one of three templates by type:
            // arg_disabled, arg_enabled or enabled_disabled.
            case 0:
                switch (data.type) {
                    case "Encrypted":
                        return new SpannableString(this.getFormattedString(R.string.arg_disabled, this.getStringRes(R.string.encrypted)));
                    case "UnlockSecurity":
                        return new SpannableString(this.getFormattedString(R.string.arg_disabled, this.getStringRes(R.string.unlock_security)));
                    case "InstallFromUnkwnownSource":
                        return new SpannableString(this.getFormattedString(R.string.arg_enabled, this.getStringRes(R.string.install_app_from_unknown_source)));
                    case "ShowPassword":
                        return new SpannableString(this.getFormattedString(R.string.arg_enabled, this.getStringRes(R.string.show_password)));
                    case "Accessibility":
                        return new SpannableString(this.getFormattedString(R.string.arg_disabled, this.getStringRes(R.string.accessibility)));
                    case "AppUsage":
                        return new SpannableString(this.getFormattedString(R.string.arg_disabled, this.getStringRes(R.string.app_usage)));
                    case "DataRoaming":
                        return new SpannableString(this.getFormattedString(R.string.enabled_disabled, this.getStringRes(R.string.data_roaming)));
                    case "DevelopmentMode":
                        return new SpannableString(this.getFormattedString(R.string.arg_enabled, this.getStringRes(R.string.development_mode)));
                    case "LocationMode":
                        return new SpannableString(this.getFormattedString(R.string.enabled_disabled, this.getStringRes(R.string.location_mode)));
                    case "Wifi":
                        return new SpannableString(this.getFormattedString(R.string.enabled_disabled, this.getStringRes(R.string.wifi)));
                    default: return null;
                }
            // Usage titles take no argument; the exceeded limit appears only in the body.
            case 1:
                switch (data.type) {
                    case "MonthlyDataUsage":
                        return new SpannableString(this.getStringRes(R.string.data_usage_device_month));
                    case "DailyDataUsage":
                        return new SpannableString(this.getStringRes(R.string.data_usage_per_device_per_day_arg));
                    default: return null;
                }
            // The three Wifi types share one template and differ only in the word filled into it.
            case 2:
                switch (data.type) {
                    case "UnknownWifi":
                        return new SpannableString(this.getFormattedString(R.string.connection_to_wifi_detected, this.getStringRes(R.string.unknown)));
                    case "BlacklistedWifi":
                        return new SpannableString(this.getFormattedString(R.string.connection_to_wifi_detected, this.getStringRes(R.string.blacklisted)));
                    case "UnsecuredWifi":
                        return new SpannableString(this.getFormattedString(R.string.connection_to_wifi_detected, this.getStringRes(R.string.open)));
                    case "UnusualUploadTraffic":
                        return new SpannableString(this.getStringRes(R.string.unusual_upload_traffic_detected));
                    default: return null;
                }
            case 3:
                switch (data.type) {
                    case "ConnectedTo2G":
                        return new SpannableString(this.getStringRes(R.string.connected_to_2g));
                    case "RoamingZone":
                        // RoamingZone calls the context's getString directly and nests the
                        // roaming_zone string into changed_to_arg.
                        return new SpannableString(((Context)this.context).getString(R.string.changed_to_arg,
                                ((Context)this.context).getString(R.string.roaming_zone)));
                    case "DischargingBattery":
                        return new SpannableString(this.getStringRes(R.string.battery_discharging_quickly));
                    case "OutdatedOS":
                        return new SpannableString(this.getStringRes(R.string.outdated_os));
                    case "DeviceRooted":
                        return new SpannableString(this.getStringRes(R.string.device_jailbreak));
                    case "ArpSpoofing":
                        return new SpannableString(this.getStringRes(R.string.arp_spooping_detected));
                    case "BlockedWebCategories":
                        return new SpannableString(this.getStringRes(R.string.blocked_web_categories));
                    case "BlockedWebDomains":
                        return new SpannableString(this.getStringRes(R.string.blocked_web_domains));
                    case "BatteryHealth":
                        return new SpannableString(this.getStringRes(R.string.battery_health));
                    case "WaypointReached":
                        return new SpannableString(this.getStringRes(R.string.waypoint_reached));
                    case "WaypointLeft":
                        return new SpannableString(this.getStringRes(R.string.waypoint_left));
                    case "WebThreat":
                        return new SpannableString(this.getStringRes(R.string.web_threat));
                    case "AttestationError":
                        return new SpannableString(this.getStringRes(R.string.device_integrity_error));
                    case "HpkpPinning":
                        return new SpannableString(this.getStringRes(R.string.certificate_pinning_warning));
                    default: return null;
                }

            // Any kind outside 0 to 3, negative ones included, lands here and knows only the two
            // storage types.
            default:
                switch (data.type) {
                    case "InternalStorage":
                        return new SpannableString(this.getStringRes(R.string.internal_storage_threshold));
                    case "ExternalStorage":
                        return new SpannableString(this.getStringRes(R.string.external_storage_threshold));
                    default: return null;
                }
        }
    }

    @Override
    public SpannableString buildBody(ReportRecord data) throws JSONException {
        // Every case returns, so the default placed before cases 2 and 3 still catches only kinds
        // other than 0 to 3.
        switch (this.kind) {
            case 0:
                JSONObject payload = data.payload;
                switch (data.type) {
                    // These on/off settings carry all their meaning in the title, so they get no
                    // body even when internalInfo is present.
                    case "Accessibility":
                    case "AppUsage":
                    case "DevelopmentMode":
                    case "Encrypted":
                    case "UnlockSecurity":
                    case "ShowPassword":
                    case "InstallFromUnkwnownSource":
                        return null;
                    default:
                        // The rest of kind 0, such as DataRoaming, LocationMode, Wifi or any
                        // unlisted type, shows internalInfo filled into changed_to_arg, and gets
                        // no body without it.
                        if (payload.has("internalInfo")) {
                            return new SpannableString(this.getFormattedString(R.string.changed_to_arg, payload.getString("internalInfo")));
                        }

                }
                return null;
            case 1:
                if (!data.payload.has("internalInfo"))
                    return null;
                // For an object, roamingZoneText reads its zone and throws JSONException if zone
                // is missing. For a plain number it gives the local zone text. An unmatched zone
                // gives null, which becomes an empty string so "null" is never printed; the body
                // then just ends in a space.
                String roamingZoneText = this.roamingZoneText(data.payload);
                if (roamingZoneText == null)
                    roamingZoneText = "";
                // internalInfo may be an object holding limit in bytes, or the byte count itself
                // as a Long or an Integer. All three divide by 1024*1024 with integer division, so
                // 5,767,168 bytes shows as 5, not 5.5.
                Object internalInfo = data.payload.get("internalInfo");
                if (internalInfo instanceof JSONObject) {
                    JSONObject limitData = (JSONObject) internalInfo;
                    // getLong throws JSONException when the object has no limit, and the exception
                    // propagates out of buildBody.
                    Long limit = limitData.getLong("limit") / (1024 * 1024);
                    return new SpannableString(this.getFormattedString(R.string.exceeded_limit_arg, String.valueOf(limit)) + " " + roamingZoneText);
                } else if (internalInfo instanceof Long) {
                    Long limit = ((Long) internalInfo) / (1024 * 1024);
                    return new SpannableString(this.getFormattedString(R.string.exceeded_limit_arg, String.valueOf(limit)) + " " + roamingZoneText);
                } else if (internalInfo instanceof Integer) {
                    int limit = ((Integer) internalInfo) / (1024 * 1024);
                    return new SpannableString((this.getFormattedString(R.string.exceeded_limit_arg, String.valueOf(limit)) + " " + roamingZoneText));
                }
                // Any other value type, such as a string, gives no body.
                return null;
            default:
                // Storage kinds show internalInfo through storage_is_arg, or nothing when it is
                // absent.
                if (data.payload.has("internalInfo"))
                    return new SpannableString(this.getFormattedString(R.string.storage_is_arg, data.payload.getString("internalInfo")));
                return null;
            case 2:
                if (!data.payload.has("internalInfo"))
                    return null;
                // UnusualUploadTraffic expects the limit and average object. Any other kind 2
                // type, such as the Wifi ones, shows internalInfo as the SSID through ssid_arg.
                return data.type.equals("UnusualUploadTraffic") ? new SpannableString(this.formatUsageLimit(data.payload))
                        : new SpannableString(this.getFormattedString(R.string.ssid_arg, data.payload.getString("internalInfo")));
            case 3:
                // DeviceRooted never has a body; every other kind 3 type shows internalInfo
                // verbatim when it is present.
                return data.type.equals("DeviceRooted") || !data.payload.has("internalInfo") ? null : new SpannableString(data.payload.getString("internalInfo"));
        }
    }

    /**
     * Returns null unless internalInfo is an object. Otherwise limit and average, both in bytes,
     * become megabytes with two decimals in the default locale's format. For example, limit
     * 2,097,152 and average 1,572,864 give "2.00" and "1.50".
     */
    public String formatUsageLimit(JSONObject data) throws JSONException {
        String value = null;
        if (data.has("internalInfo")) {
            Object internalInfo = data.get("internalInfo");
            if (internalInfo instanceof JSONObject) {
                DecimalFormat dec = new DecimalFormat("0.00");
                double limit = ((JSONObject) internalInfo).getDouble("limit") / (1024.0 * 1024.0);
                double average = ((JSONObject) internalInfo).getDouble("average") / (1024.0 * 1024.0);
                String limitFormatted = dec.format(limit);
                String averageFormatted = dec.format(average);
                // Both formatted strings are passed as the template's two arguments, limit first
                // and then average.
                value = ((Context) this.context).getString(R.string.limit_arg_average_arg, (Object[])new String[]{limitFormatted, averageFormatted});
            }
        }
        return value;
    }

    /**
     * Maps internalInfo to a zone label. For an object, zone 1, 2 or 3 picks the matching string
     * and any other zone number gives null. A non-object value means the local zone, and a missing
     * internalInfo gives null.
     */
    public String roamingZoneText(JSONObject data) throws JSONException {
        String roamingZoneText = null;
        if (data.has("internalInfo")) {
            Object internalInfo = data.get("internalInfo");
            if (internalInfo instanceof JSONObject) {
                JSONObject roamingZoneData = (JSONObject) internalInfo;
                // getLong throws JSONException when the object has no zone, before any label is
                // chosen.
                long zone = roamingZoneData.getLong("zone");
                if (zone == 1) {
                    roamingZoneText = this.getStringRes(R.string.zone1_no_roaming);
                } else if (zone == 2) {
                    roamingZoneText = this.getStringRes(R.string.zone2_roaming);
                } else if (zone == 3) {
                    roamingZoneText = this.getStringRes(R.string.zone3_roaming);
                }
            } else {
                roamingZoneText = this.getStringRes(R.string.local_zone_same_country);
            }
        }
        return roamingZoneText;
    }
}
