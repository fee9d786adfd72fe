package com.sollator.controller.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.sollator.service.MonitorService;

import app.device.SessionState;
import app.db.DataStore;
import app.util.AppPreferences;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import vpn.VpnController;

@RunWith(RobolectricTestRunner.class)
public class BlockScheduleChangedReceiverTest {

    Application context = RuntimeEnvironment.getApplication();

    void blockScheduleChanged() {
        // a configured supervised device
        context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE).edit()
                .putBoolean("configured", true).putInt("runningMode", 1).commit();
        VpnController.instance = null;
        context.sendBroadcast(new Intent("reload_vpn").setPackage(context.getPackageName())
                .putExtra("package_names_to_block", new String[]{"com.example.game", "com.example.chat"}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduleChangeReachesVpnControllerAndMonitorService() {
        ShadowVpnService.setPrepareResult(null); // VPN permission granted
        blockScheduleChanged();

        VpnController controller = VpnController.getInstance(context);
        assertEquals(Arrays.asList("com.example.game", "com.example.chat"), controller.blockedPackages);
        assertFalse(controller.blockDevice);
        // other tests' observer threads may start services too: look for the monitor's start
        String reload = null;
        for (Intent started : shadowOf(context).getAllStartedServices()) {
            if (started.getComponent().getClassName().equals(MonitorService.class.getName())) {
                reload = started.getAction();
            }
        }
        assertEquals("reload_vpn", reload);
    }

    @Test
    public void aRemovedVpnIsReportedAsPolicyState() {
        SessionState device = new SessionState();
        device.startTime = 7;
        AppPreferences.setDevice(context, device);
        blockScheduleChanged(); // VPN permission not granted

        DataStore.openDatabase(context);
        Cursor queued = DataStore.database.query("RequestQueue", new String[]{"Parameter"}, "Path = ?",
                new String[]{"DeviceConfiguration"}, null, null, null);
        assertTrue(queued.moveToFirst());
        assertTrue(queued.getString(0).contains("\"Value\":\"Removed\""));
        queued.close();
        DataStore.closeDatabase();
    }
}
