/*
 * Runs the native tunnel loop for one VPN file descriptor and slot on its own thread, then clears
 * the service's tunnelThread reference when runTunnel returns.
 */
package app.vpn;

import android.os.ParcelFileDescriptor;

import com.galdalia.external.localvpn.ServiceLocalVPN;

public class TunnelRunner implements Runnable {
    public final ParcelFileDescriptor descriptor;
    public final int slot;
    public final ServiceLocalVPN vpn;

    public TunnelRunner(ServiceLocalVPN svc, ParcelFileDescriptor desc, int idx) {
        this.vpn = svc;
        this.descriptor = desc;
        this.slot = idx;
    }

    @Override
    public void run() {
        ServiceLocalVPN.runTunnel(this.vpn, ServiceLocalVPN.nativeHandle, this.descriptor.getFd(), false, this.slot);
        // This runs only if runTunnel returns normally; if it throws, tunnelThread keeps its
        // value.
        this.vpn.tunnelThread = null;
    }
}
