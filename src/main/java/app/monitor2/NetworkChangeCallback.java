/*
 * Network callback that forwards each of the four overridden events (available, capabilities
 * changed, lost, unavailable) to the VpnMonitor's notifyChanged before running the default
 * handling. VpnMonitor.start registers it for VPN-transport networks, so that monitor recomputes
 * its status on each event.
 */
package app.monitor2;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Set once in the constructor.
     */
    public final VpnMonitor vpnMonitor;

    public NetworkChangeCallback(VpnMonitor monitor) {
        super();
        this.vpnMonitor = monitor;
    }

    @Override
    public void onAvailable(Network network) {
        vpnMonitor.notifyChanged();
        super.onAvailable(network);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        vpnMonitor.notifyChanged();
        super.onCapabilitiesChanged(network, networkCapabilities);
    }

    @Override
    public void onLost(Network network) {
        vpnMonitor.notifyChanged();
        super.onLost(network);
    }

    @Override
    public void onUnavailable() {
        vpnMonitor.notifyChanged();
        super.onUnavailable();
    }
}
