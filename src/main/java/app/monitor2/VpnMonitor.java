/*
 * Reports this app's VPN state as one "VPN" entry: "Removed" without VPN permission, "Added" with
 * permission but no running local VPN, and "Enabled" otherwise. start registers a
 * NetworkChangeCallback for VPN-transport networks so that each network event notifies observers,
 * and stop removes it. buildValues computes the status on demand from the VPN permission, the
 * device's current networks and the ServiceLocalVPN running flag.
 */
package app.monitor2;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.HandlerThread;

import com.galdalia.external.localvpn.ServiceLocalVPN;

import vpn.VpnController;

import app.callback.JsonCallback;
import app.observer.Observer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class VpnMonitor extends Observer {
    /**
     * Kept so that stop can unregister the same callback that start registered.
     */
    public ConnectivityManager.NetworkCallback networkCallback;
    public ConnectivityManager connectivityManager;
    public Context context;

    public VpnMonitor(Context context, HandlerThread thread, boolean isForTesting, List<JsonCallback> callbackList) {
        super(context, thread, isForTesting, callbackList);
        this.context = context;
    }

    /*
    ----------------------------------------------------------------------------------------------
    |                                      Public Interface                                      |
    ----------------------------------------------------------------------------------------------
    */
    @Override
    public void start() {
        // The base start runs before the network callback is set up.
        super.start();

        // Setup connectivityManager
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
            // A default NetworkRequest carries NOT_VPN, which would exclude VPN networks, so that
            // capability is removed after the VPN transport is added.
            networkRequestBuilder.addTransportType(NetworkCapabilities.TRANSPORT_VPN);
            networkRequestBuilder.removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
            networkCallback = new NetworkChangeCallback(this);
            connectivityManager.registerNetworkCallback(networkRequestBuilder.build(), networkCallback);
        }
    }

    @Override
    public void stop() {
        // Requires start to have run with a ConnectivityManager present, because both fields are
        // set only there.
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    /*
    ----------------------------------------------------------------------------------------------
    |                                       Inherited Methods                                      |
    ----------------------------------------------------------------------------------------------
    */
    @Override
    public JSONArray buildValues() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();

        try {
            // Permission is checked against the VpnController's own context rather than this
            // monitor's.
            boolean permissionGranted = ServiceLocalVPN.isPermissionGranted(VpnController.
                    getInstance(context).context);
            boolean deviceConnectedToVPN = false;

            // Check if user has an Active VPN
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                Network[] networks = cm.getAllNetworks();
                // Stops at the first network with VPN transport.
                for (int i = 0; i < networks.length && !deviceConnectedToVPN; i++) {
                    NetworkCapabilities caps = cm.getNetworkCapabilities(networks[i]);
                    // getNetworkCapabilities returns null for an unknown network; the
                    // NullPointerException that follows is caught below.
                    deviceConnectedToVPN = caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                }
            }
            boolean VPNActive = false;
            if (deviceConnectedToVPN) {
                VpnController.getInstance(context);
                // The running flag is read only when some VPN network exists; otherwise VPNActive
                // stays false.
                VPNActive = ServiceLocalVPN.vpnRunning;
            }

            String status;
            // Permission takes precedence: with no permission the status is "Removed" even when a
            // VPN is running. With permission, a VPN network and a running service give "Enabled".
            if (!permissionGranted) {
                status = "Removed";
            } else if (!VPNActive) {
                status = "Added";
            }else {
                status = "Enabled";
            }
            jsonObject.put("key", "VPN");
            jsonObject.put("value", status);
            jsonArray.put(jsonObject);
        } catch (NullPointerException e) {
            // Leave the array empty
        }

        return jsonArray;
    }

    @Override
    public String formatInt(int value) {
        // Only booleans are formatted; the int, long and string formatters return null.
        return null;
    }

    @Override
    public String formatLong(Long value) {
        return null;
    }

    @Override
    public String formatBoolean(boolean value) {
        return value ? "Enabled" : "Disabled";
    }

    @Override
    public String formatString(String value) {
        return null;
    }

}
