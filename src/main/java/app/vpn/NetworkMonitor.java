/*
 * Turns connectivity callbacks into network reloads on the ServiceLocalVPN when availability,
 * metered status, the not-metered capability or DNS servers change. It keeps the last metered
 * flag, capability flag and DNS list it has seen, so repeated callbacks with unchanged values do
 * not trigger a reload. A null in any of these fields means no value has been seen yet.
 * onAvailable and onLost always reload and refresh the metered flag.
 */
package app.vpn;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.galdalia.external.localvpn.ServiceLocalVPN;

import java.net.InetAddress;
import java.util.List;

import network.NetworkStatus;

public class NetworkMonitor extends ConnectivityManager.NetworkCallback {
    public final ServiceLocalVPN vpn;
    public Boolean meteredState = null;
    public Boolean capabilityState = null;
    public List<InetAddress> dnsServers = null;

    public NetworkMonitor(ServiceLocalVPN vpn) {
        this.vpn = vpn;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onAvailable(Network network) {
        NullChecks.toStringIfNotNull(network);
        this.meteredState = Boolean.valueOf(NetworkStatus.isMetered(this.vpn));
        ServiceLocalVPN.reloadNetwork(this.vpn, this.vpn);
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        NullChecks.toStringIfNotNull(network);
        // Transport 1 is Wi-Fi, transport 0 is cellular
        if (networkCapabilities.hasTransport(1)) {
            // Wi-Fi maps to interface type 0 and cellular to 1; for any other transport the type
            // is left unchanged.
            this.vpn.set_interface_type(0);
        } else if (networkCapabilities.hasTransport(0)) {
            this.vpn.set_interface_type(1);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            boolean metered = NetworkStatus.isMetered(this.vpn);
            // Only a change into metered triggers a reload here; a change back to unmetered is not
            // recorded in this branch.
            if (metered && (this.meteredState == null || !this.meteredState.booleanValue())) {
                this.meteredState = Boolean.valueOf(metered);
                ServiceLocalVPN.reloadNetwork(this.vpn, this.vpn);
            }
        }
        // Capability 11 is NET_CAPABILITY_NOT_METERED
        boolean hasCapability = networkCapabilities.hasCapability(11);
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.vpn.getSystemService("connectivity")).getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.getType() == 0) {
            activeNetworkInfo.getSubtype();
        }
        // The first capability callback only records the flag without reloading, and later
        // callbacks reload only when the flag differs.
        if (this.capabilityState == null || !this.capabilityState.equals(Boolean.valueOf(hasCapability))) {
            if (this.capabilityState != null) {
                ServiceLocalVPN.reloadNetwork(this.vpn, this.vpn);
            }
            this.capabilityState = Boolean.valueOf(hasCapability);
        }
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        boolean sameServers;
        List<InetAddress> dnsServers = linkProperties.getDnsServers();
        // Below API 26 DNS changes are ignored and dnsServers stays null.
        if (Build.VERSION.SDK_INT >= 26) {
            // Lists are compared in order, element by element, so the same servers in a new order
            // count as a change, and a null on either side always counts as different.
            if (this.dnsServers == null || dnsServers == null || this.dnsServers.size() != dnsServers.size()) {
                sameServers = false;
            } else {
                int i = 0;
                while (true) {
                    if (i >= dnsServers.size()) {
                        sameServers = true;
                        break;
                    } else if (!this.dnsServers.get(i).equals(dnsServers.get(i))) {
                        sameServers = false;
                        break;
                    } else {
                        i++;
                    }
                }
            }
            if (!sameServers) {
                this.dnsServers = dnsServers;
                linkProperties.toString();
                ServiceLocalVPN.reloadNetwork(this.vpn, this.vpn);
            }
        }
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onLost(Network network) {
        Log.i(ServiceLocalVPN.TAG, "Lost network=" + network);
        this.meteredState = Boolean.valueOf(NetworkStatus.isMetered(this.vpn));
        ServiceLocalVPN.reloadNetwork(this.vpn, this.vpn);
    }
}
