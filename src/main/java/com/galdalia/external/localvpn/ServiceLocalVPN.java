package com.galdalia.external.localvpn;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import app.apps.ScanEvaluator;
import app.blocklist2.ConnectionRecord;
import app.blocklist2.IpConnectionScanner;
import app.lock.AppLockWatcher;
import app.vpn.NetworkMonitor;
import app.vpn.TunnelRunner;
import velnobex.PacketInfoBuilder;
import vpn.VpnController;

import java.io.IOException;

/**
 * The local VPN: every app but this one is routed into a tunnel served by the native packet
 * engine, which asks onPacket about each new connection. Connections are checked against the
 * rules and recorded for the server; those the rules block, and those of blocked apps, are
 * dropped, and a blocked app gets its lock screen.
 */
public class ServiceLocalVPN extends VpnService {
    public static final String TAG = "ServiceLocalVPN";
    public static long nativeHandle = 0;
    public static boolean vpnRunning = false;

    public Thread tunnelThread;
    public ParcelFileDescriptor tunnel;
    public NetworkMonitor networkMonitor;

    public static boolean isPermissionGranted(Context context) {
        return VpnService.prepare(context) == null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        nativeHandle = LocalVPNNative.jni_init(Build.VERSION.SDK_INT);
        IpConnectionScanner.instance = new IpConnectionScanner(this);
        IpConnectionScanner.instance.start();
        networkMonitor = new NetworkMonitor(this);
        ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(networkMonitor);
    }

    /**
     * Every start, e.g. MonitorService's reload_vpn, builds the tunnel anew.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        reloadNetwork(this, this);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkMonitor);
        stopTunnel();
        IpConnectionScanner.instance.stop();
        LocalVPNNative.jni_done(nativeHandle);
        vpnRunning = false;
        super.onDestroy();
    }

    /**
     * Closes the current tunnel and opens a new one on the current network.
     */
    public static void reloadNetwork(ServiceLocalVPN vpn, Context context) {
        vpn.stopTunnel();
        if (!isPermissionGranted(context)) {
            Log.w(TAG, "VPN permission missing");
            vpn.stopSelf();
            return;
        }
        Builder builder = vpn.new Builder();
        builder.setSession(TAG);
        builder.addAddress("10.1.10.1", 32);
        builder.addRoute("0.0.0.0", 0);
        try {
            builder.addDisallowedApplication(context.getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, e);
        }
        vpn.tunnel = builder.establish();
        vpnRunning = vpn.tunnel != null;
        if (vpnRunning) {
            vpn.tunnelThread = new Thread(new TunnelRunner(vpn, vpn.tunnel, 0));
            vpn.tunnelThread.start();
        }
    }

    public static void runTunnel(ServiceLocalVPN vpn, long handle, int fd, boolean fwd53, int slot) {
        LocalVPNNative.jni_run(handle, fd, fwd53, slot);
    }

    /** 0 Wi-Fi, 1 cellular. */
    public void set_interface_type(int type) {
        LocalVPNNative.jni_set_interface_type(nativeHandle, type);
    }

    public void stopTunnel() {
        if (tunnel != null) {
            LocalVPNNative.jni_stop(nativeHandle);
            try {
                tunnel.close();
            } catch (IOException e) {
                Log.w(TAG, e);
            }
            tunnel = null;
        }
        vpnRunning = false;
    }

    /**
     * Called by the engine for each new connection. Returns whether it may go through.
     */
    public boolean onPacket(Packet packet) {
        ConnectionRecord record = PacketInfoBuilder.build(this, packet, packet.tlsCipherSuiteId != 0,
                packet.isTCP() || packet.isUDP());
        int state = ScanEvaluator.instance == null ? 1 : ScanEvaluator.instance.evaluate(record);
        IpConnectionScanner.instance.recordConnection(record, state);
        String[] packages = getPackageManager().getPackagesForUid(packet.uid);
        String packageName = packages == null || packages.length == 0 ? null : packages[0];
        boolean blocked = VpnController.getInstance(this).isBlocked(packageName);
        if (blocked) {
            AppLockWatcher.lock(this, packageName);
        }
        packet.allowed = state == 1 && !blocked;
        return packet.allowed;
    }
}
