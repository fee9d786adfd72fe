package device.network;

import android.content.Context;
import android.os.HandlerThread;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionInfo;

import app.callback.JsonCallback;
import app.sim.SimCard;
import app.sim.SimUtils;
import app.sim2.SimInfo;
import app.sim2.SimInfoManager;
import app.telephony.PhoneStateMonitor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the mobile network in use (carrier, MCC, MNC, roaming) and the primary SIM's number,
 * carrier, MCC, MNC and ICCID, keyed by their DeviceNetwork columns, again whenever the service or
 * the data connection changes. The SIM list is kept by SimInfoManager.
 */
public class DeviceNetworkCollector extends PhoneStateMonitor {

    public DeviceNetworkCollector(Context context, HandlerThread thread, List<JsonCallback> listeners) {
        super(context, thread, listeners);
        events = PhoneStateListener.LISTEN_SERVICE_STATE | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE;
    }

    @Override
    public JSONArray buildValues() throws JSONException {
        JSONArray values = new JSONArray();
        put(values, "UsedCarrier", telephony.getNetworkOperatorName());
        // MCC (3 digits) then MNC
        String operator = telephony.getNetworkOperator();
        if (operator != null && operator.length() > 3) {
            put(values, "UsedMCC", operator.substring(0, 3));
            put(values, "UsedMNC", operator.substring(3));
        }
        put(values, "IsRoaming", formatValue(telephony.isNetworkRoaming()));

        List<SubscriptionInfo> subscriptions = SimUtils.getActiveSubscriptions(context);
        if (subscriptions != null) {
            List<SimCard> cards = new ArrayList<>();
            for (SubscriptionInfo subscription : subscriptions) {
                cards.add(new SimCard(subscription, telephony.getSimState()));
            }
            SimInfoManager manager = SimInfoManager.getInstance(context);
            manager.updateSimInfos(context, cards);
            SimInfo primary = manager.getPrimarySimInfo();
            if (primary != null) {
                put(values, "TelephoneNumber", primary.number);
                put(values, "SimCarrier", primary.details);
                put(values, "SimMCC", primary.firstValue);
                put(values, "SimMNC", primary.secondValue);
                put(values, "IccId", primary.extraValue);
            }
        }
        return values;
    }

    /** A null value is left out. */
    public static void put(JSONArray values, String key, String value) throws JSONException {
        if (value != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key", key);
            jsonObject.put("value", value);
            values.put(jsonObject);
        }
    }
}
