package app.sim;

import android.annotation.TargetApi;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

/**
 * One active SIM subscription: its number, carrier, name, ICCID, MCC and MNC and slot.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class SimCard {

    public final SubscriptionInfo info;
    public final int state;

    /** state is the TelephonyManager SIM_STATE_ of the device. */
    public SimCard(SubscriptionInfo info, int state) {
        this.info = info;
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /** SubscriptionManager.SUBSCRIPTION_TYPE_LOCAL_SIM (0) before Android 10. */
    public int getType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? info.getSubscriptionType() : 0;
    }

    public String getNumber() {
        return info.getNumber();
    }

    public String getCarrierName() {
        return info.getCarrierName() == null ? null : info.getCarrierName().toString();
    }

    /** "" when the SIM has no name. */
    public String getName() {
        return info.getDisplayName() == null ? "" : info.getDisplayName().toString();
    }

    public String getIccId() {
        return info.getIccId();
    }

    public String getMcc() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? info.getMccString() : String.valueOf(info.getMcc());
    }

    public String getMnc() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? info.getMncString() : String.valueOf(info.getMnc());
    }

    public int getSlotIndex() {
        return info.getSimSlotIndex();
    }

    public int getSubscriptionId() {
        return info.getSubscriptionId();
    }

    /** The SIM used for mobile data; before Android 7 the one in the first slot. */
    public boolean isPrimary() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return info.getSubscriptionId() == SubscriptionManager.getDefaultDataSubscriptionId();
        }
        return info.getSimSlotIndex() == 0;
    }
}
