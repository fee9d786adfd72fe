package com.galdalia.external.localvpn;

import android.content.Context;
import android.net.VpnService;

/**
 * The local VPN that watches the device's connections.
 */
public class ServiceLocalVPN extends VpnService {

    public static boolean vpnRunning;

    /** The user allowed this app's VPN. */
    public static boolean isPermissionGranted(Context context) {
        return VpnService.prepare(context) == null;
    }
}
