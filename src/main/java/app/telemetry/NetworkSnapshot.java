package app.telemetry;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.net.NetworkTypeResolver;
import app.network.SecurityType;
import network.ConnectionType;

/**
 * The network the device is on: connectionType "Wifi" or the mobile generation ("2G"...); on
 * Wi-Fi, subType is its security label, address the BSSID, detail the SSID, model the gateway's
 * MAC and secure whether ARP spoofing was seen (null: not known).
 */
public class NetworkSnapshot {
    public String connectionType;
    public String subType;
    public String address;
    public String model;
    public String detail;
    public Boolean secure;

    public boolean isWifi() {
        return ConnectionType.WIFI.label.equals(connectionType);
    }

    /**
     * The active network now, or null without one. The Wi-Fi security comes from the last scan's
     * entry for the connected BSSID.
     */
    public static NetworkSnapshot capture(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connectivity.getActiveNetworkInfo();
        if (active == null || !active.isConnected()) {
            return null;
        }
        NetworkSnapshot snapshot = new NetworkSnapshot();
        if (active.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connection = wifi.getConnectionInfo();
            snapshot.connectionType = ConnectionType.WIFI.label;
            snapshot.address = connection.getBSSID();
            snapshot.detail = connection.getSSID().replace("\"", "");
            String capabilities = null;
            for (ScanResult result : wifi.getScanResults()) {
                if (result.BSSID != null && result.BSSID.equalsIgnoreCase(connection.getBSSID())) {
                    capabilities = result.capabilities;
                }
            }
            snapshot.subType = SecurityType.fromCapabilities(capabilities).label;
        } else {
            snapshot.connectionType = NetworkTypeResolver.resolve(active.getSubtype()).label;
        }
        return snapshot;
    }
}
