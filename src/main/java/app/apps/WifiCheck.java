/*
 * Converts each network snapshot into a WifiRule serving five Wi-Fi block rule names, makes it the
 * current rule and notifies through onRuleChanged. A null snapshot clears the rule and is still
 * reported.
 */
package app.apps;

import app.blocking.BlockRule;
import app.blocking.ListenerProxy;
import app.checks.WifiRule;
import app.network.NetworkInfoListener;
import app.network.SecurityType;
import app.telemetry.NetworkSnapshot;

public class WifiCheck extends ListenerProxy implements NetworkInfoListener {

    public static WifiCheck instance;

    @Override
    public boolean matches(BlockRule rule) {
        return rule.name.equals("UnsecuredWifi")
                || rule.name.equals("UnknownWifi")
                || rule.name.equals("BlacklistedWifi")
                || rule.name.equals("ArpSpoofing")
                || rule.name.equals("ConnectedTo2G");
    }

    @Override
    public void onNetworkInfo(NetworkSnapshot networkInfo) {
        WifiRule rule = null;
        if (networkInfo != null) {
            rule = new WifiRule();
            rule.connected = networkInfo.isWifi();
            rule.secured = networkInfo.connectionType.compareTo("Wifi") == 0 &&
                    networkInfo.subType.compareTo(SecurityType.OPEN.label) == 0;
            String address = networkInfo.address;
            // this fixed address stands for an unavailable one and is dropped
            if (address != null && address.compareTo("02:00:00:00:00:00") == 0) {
                address = null;
            }
            // The bssid is null both when the snapshot has no address and when the address is the
            // fixed one above.
            rule.bssid = address;

            // gatewayMac, ssid and connectionType are copied from the snapshot without any checks.
            rule.gatewayMac = networkInfo.model;
            rule.ssid = networkInfo.detail;
            rule.connectionType = networkInfo.connectionType;
            // A null secure flag counts as not spoofed.
            rule.arpSpoofed = networkInfo.secure != null ? networkInfo.secure.booleanValue() : false;
        }
        this.rule = rule;
        this.onRuleChanged(rule);
    }
}
