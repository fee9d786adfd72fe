package com.sollator.controller.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.errors.VpnStartException;

import com.sollator.service.MonitorService;

import app.util.AppPreferences;

import java.util.Arrays;

import vpn.VpnController;

import app.device2.SyncHelper;

/**
 * Pushes a new block list and device-block flag to the VPN controller, then asks MonitorService to
 * reload the VPN.
 */
public class BlockScheduleChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Do the reload only if
        // 1. OS is lollipop or newer
        // 2. the app is configured and in mode 1
        // 3. the intent contains the action to reload VPN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppPreferences.isConfigured(context)
                && AppPreferences.getRunningMode(context) == 1
                && intent.getAction() != null && intent.getAction().compareTo(
                        "reload_vpn") == 0
        ) {
            String[] packages = intent.getStringArrayExtra("package_names_to_block");
            // block_device is false when the extra is absent.
            boolean blockApps =
                    intent.getBooleanExtra("block_device", false);
            try {
                VpnController.getInstance(context).setBlockedPackages(Arrays.asList(packages));
                VpnController.getInstance(context).setBlockDevice(blockApps);
            } catch (VpnStartException e) {
                // Only type 1 is reported, as VPN policy "Removed"; other types are dropped
                // silently, and the reload below runs in every case.
                if (e.type == 1) {
                    SyncHelper.reportPolicyState(context, "VPN",
                            "Removed",
                            true);
                }
            }

            // ask the monitor service to reload the VPN
            Intent reloadLock = new Intent(context, MonitorService.class);
            // Same "reload_vpn" action as the incoming broadcast. It is sent even when updating
            // the controller threw.
            reloadLock.setAction("reload_vpn");
            MonitorService.start(context, reloadLock);

        }
    }
}
