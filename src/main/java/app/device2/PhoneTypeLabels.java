/*
 * Turns a phone-type key such as "Home" or "Work-Mobile" into its localized label from string
 * resources. The one method looks up the resource for a known key and passes any other key through
 * unchanged.
 */
package app.device2;

import android.content.Context;

import com.galdalia.security.R;

/**
 * Maps phone-type codes to their localized display labels.
 * Unknown codes are returned unchanged.
 */
public class PhoneTypeLabels {

    /**
     * Keys are matched exactly and case-sensitively: "Mobile" returns the phone_type_mobile
     * string, while "mobile" is returned as given. A null type throws NullPointerException at the
     * switch.
     */
    public static String phoneTypeLabel(Context context, String type) {

        // Starting from the input is what makes the default branch return the key itself.
        String displayType = type;

        switch (type) {

            case "Home":
                displayType = context.getString(R.string.phone_type_home);
                break;
            case "Work":
                displayType = context.getString(R.string.phone_type_work);
                break;
            case "Pager":
                displayType = context.getString(R.string.phone_type_pager);
                break;
            case "Work-Pager":
                displayType = context.getString(R.string.phone_type_work_pager);
                break;
            case "Mobile":
                displayType = context.getString(R.string.phone_type_mobile);
                break;
            case "Work-Mobile":
                displayType = context.getString(R.string.phone_type_work_mobile);
                break;
            case "Fax-Work":
                displayType = context.getString(R.string.phone_type_fax_work);
                break;
            case "Fax-Home":
                displayType = context.getString(R.string.phone_type_fax_home);
                break;
            case "Radio":
                displayType = context.getString(R.string.phone_type_radio);
                break;
            case "Telex":
                displayType = context.getString(R.string.phone_type_telex);
                break;
            case "MMS":
                displayType = context.getString(R.string.phone_type_mms);
                break;
            // Callers must send this exact spelling, "TY-TDD", to get the phone_type_tty_ttd
            // label.
            case "TY-TDD":
                displayType = context.getString(R.string.phone_type_tty_ttd);
                break;
            case "Company-Main":
                displayType = context.getString(R.string.phone_type_company_main);
                break;
            case "Assistant":
                displayType = context.getString(R.string.phone_type_assistant);
                break;
            case "Car":
                displayType = context.getString(R.string.phone_type_car);
                break;
            case "ISDN":
                displayType = context.getString(R.string.phone_type_isdn);
                break;
            case "Main":
                displayType = context.getString(R.string.phone_type_main);
                break;
            case "Other-Fax":
                displayType = context.getString(R.string.phone_type_other_fax);
                break;
            case "Callback":
                displayType = context.getString(R.string.phone_type_callback);
                break;
            case "Other":
                displayType = context.getString(R.string.phone_type_other);
                break;
            default:
                break;
        }

        return displayType;
    }
}
