/*
 * Supplies the titles, bodies, persistence and activity that BaseAlert uses when the payload does
 * not override them. The type fixed at construction splits the work. Type 0 covers the connection
 * record types, from IpConnectionWarning to NonEncryptedConnection, and other types cover the app
 * installation record types. Both look up the related Record in a CacheHolder by
 * record.referenceId to put its owner's name in the body. Unknown record types or a missing
 * internalInfo give null text.
 */
package app.alert;

import android.content.Context;
import android.text.SpannableString;

import com.galdalia.security.R;

import app.cache.CacheHolder;
import app.data.Record;
import app.report.ReportRecord;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.firebase.messaging.AppHelpers;

public class SecurityAlert extends BaseAlert {

    public final int type;
    /**
     * Obtained once in the constructor and used only for getRecord lookups by reference id.
     */
    public CacheHolder settings;

    @Override
    public boolean isPersistent(ReportRecord record) {
        // Every type other than 0 stays non-persistent, so BaseAlert sets autoCancel to false for
        // them.
        boolean result = false;
        switch (type) {
            case 0:
                // Only type 0 can be persistent, and the result depends on AppHelpers.isWebCategoryType for record.type.
                result = AppHelpers.isWebCategoryType(record.type);
                break;
        }
        return result;
    }

    @Override
    public boolean isActive(ReportRecord record) {
        boolean result = false;
        switch (type) {
            case 0:
                // Type 0 records are never active, whether or not they were archived.
                result = false;
                break;
            default:
                // Other types use the base rule, active until archived.
                result = super.isActive(record);
        }
        return result;
    }

    public SecurityAlert(Context context, int type) {
        super(context);
        this.type = type;
        settings = CacheHolder.getInstance(context);
    }

    @Override
    public SpannableString buildBody(ReportRecord record) throws JSONException {
        SpannableString result = null;
        JSONObject data;
        Record member;
        switch (type) {
            case 0:
                data = record.payload;
                // referenceId is the key for the cached Record, and a missing entry gives null,
                // handled below.
                Long ruleId = record.referenceId;
                member = settings.getRecord(ruleId);

                // For BlockVoIP the body is just the owner's name, and null when no record is
                // cached.
                if (record.type.equals("BlockVoIP")) {
                    if (member != null) {
                        String memberName = member.owner.name;
                        result = new SpannableString(memberName);
                    }
                } else {
                    // For owner "Sam" and internalInfo "x" the body is "Sam: x". Without
                    // internalInfo the result stays null even when the owner is known.
                    String body = "";
                    if (member != null) {
                        body = member.owner.name + ": ";
                    }
                    if (data.has("internalInfo")) {
                        body += data.getString("internalInfo");
                        result = new SpannableString(body);
                    }
                }
                break;
            default:
                String text = "";
                data = record.payload;
                // Nothing is built without internalInfo, so the body is null.
                if (data.has("internalInfo")) {
                    member = settings.getRecord(record.referenceId);
                    if (member != null) {
                        // Unlike type 0, no space follows the colon here.
                        text += member.owner.name + ":";
                    }
                    // The owner prefix, possibly empty, goes in as the argument of arg_installed,
                    // and the formatted text replaces text.
                    text = getFormattedString(R.string.arg_installed, text);
                    String value = data.getString("internalInfo");
                    // Only these three exact, case-sensitive values add a suffix, and any other
                    // value leaves the installed text as it is.
                    switch (value) {
                        case "INSTALLED|DEVICE_BLOCKED":
                            text += " " + getStringRes(R.string.and_device_was_blocked);
                            break;
                        case "INSTALLED|APP_BLOCKED":
                            text += " " + getStringRes(R.string.and_app_was_blocked);
                            break;
                        case "INSTALLED|APP_BLOCKED|DEVICE_BLOCKED":
                            text += " " + getStringRes(R.string.app_and_device_were_blocked);
                            break;
                    }
                    result = new SpannableString(text);
                }

        }
        return result;
    }

    @Override
    public SpannableString buildTitle(ReportRecord record) {
        SpannableString result = null;
        switch (type) {
            case 0:
                // A record.type not listed gives a null title.
                switch (record.type) {
                    case "IpConnectionWarning":
                        result = new SpannableString(getStringRes(R.string.unsafe_ip_connection));
                        break;
                    case "BlockVoIP":
                        result = new SpannableString(getStringRes(R.string.block_vo_ip));
                        break;
                    case "BlockedIPs":
                        result = new SpannableString(getStringRes(R.string.block_ip));
                        break;
                    case "PrivacyLeaks":
                        result = new SpannableString(getStringRes(R.string.privacy_leaks));
                        break;
                    case "UnsecuredSSL":
                        result = new SpannableString(getStringRes(R.string.unsecure_ssl));
                        break;
                    case "NonEncryptedConnection":
                        result = new SpannableString(getStringRes(R.string.non_encrypted_connection));
                        break;
                }
                break;
            default:
                // Same as above: types not listed here leave the title null.
                switch (record.type) {
                    case "BlockedAppPermissions":
                        result = new SpannableString(getStringRes(R.string.blacklisted_app_permissions_installation));
                        break;
                    case "BlockedApps":
                        result = new SpannableString(getStringRes(R.string.blacklisted_app_installation));
                        break;
                    case "AppInstalledFromUnknownSource":
                        result = new SpannableString(getStringRes(R.string.unknown_source_app_installation));
                        break;
                    case "MaliciousAppInstalled":
                        result = new SpannableString(getStringRes(R.string.malicious_app_installation));
                        break;
                    case "AppInstalled":
                        result = new SpannableString(getStringRes(R.string.new_app_installation));
                        break;
                }
                break;
        }
        return result;
    }

}
