package com.sollator.controller.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.sollator.service.MonitorService;

import app.blocklist.BackendFixture;
import app.device.SessionState;
import app.device2.EnrollmentManager;
import app.db.DataStore;
import app.ntp.NtpClient;
import app.time.NetworkTimeSync;
import app.util.AppPreferences;
import app.util.DeviceUtils;
import app.util.PreferenceStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowVpnService;

import vpn.VpnController;

@RunWith(RobolectricTestRunner.class)
public class BlockScheduleChangedReceiverTest extends BackendFixture {

    void blockScheduleChanged() {
        // a configured supervised device
        context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE).edit()
                .putBoolean("configured", true).putInt("runningMode", 1).commit();
        VpnController.instance = null;
        context.sendBroadcast(new Intent("reload_vpn").setPackage(context.getPackageName())
                .putExtra("package_names_to_block", new String[]{"com.example.game", "com.example.chat"}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** This phone is linked to Ben as his device 10, as SetupTask links it, and syncs. */
    void linkAndSync() throws Exception {
        ShadowVpnService.setPrepareResult(null); // VPN permission granted
        PreferenceStore.put(context, DeviceUtils.DEVICE_IDENTIFIER_KEY, "d10");
        EnrollmentManager.addDevice(context, EnrollmentManager.getMemberByUsername(context, "ben"), null);
        EnrollmentManager.initializeAccount(context);
        VpnController.instance = null;
        sync();
    }

    @Test
    public void aSyncBringsTheAppTheParentBlockedToVpnControllerAndMonitorService() throws Exception {
        account.rows("Application").get(0).put("Blocked", true).put("BlockedRange", "[]");
        row("Application", "Id", 21, "DeviceId", 10, "CreationTime", 0, "LastModificationTime", 0,
                "AppIdentifier", "com.chat", "Name", "Chat", "Blocked", false);
        linkAndSync();

        VpnController controller = VpnController.getInstance(context);
        assertEquals(Arrays.asList("com.games"), controller.blockedPackages);
        assertFalse(controller.blockDevice);
        // other tests' observer threads may start services too: look for the monitor's start
        String reload = null;
        for (Intent started : shadowOf((Application) context).getAllStartedServices()) {
            if (started.getComponent().getClassName().equals(MonitorService.class.getName())) {
                reload = started.getAction();
            }
        }
        assertEquals("reload_vpn", reload);
    }

    @Test
    public void theAppIsReleasedWhenItsScheduleEnds() throws Exception {
        // the clock synced with the time server; the schedule began an hour ago and ends in a minute
        NtpClient.instance.offset = 0L;
        NetworkTimeSync.getInstance(context).lastSyncTime = System.currentTimeMillis();
        long day = TimeUnit.DAYS.toMillis(1), minute = TimeUnit.MINUTES.toMillis(1), now = System.currentTimeMillis();
        now = (now + TimeZone.getDefault().getOffset(now)) % day;
        row("BlockSchedule", "Id", 1001, "AccountId", account.id, "Name", "School",
                "FromTime", (now + day - 60 * minute) % day, "ToTime", (now + minute) % day,
                "Monday", true, "Tuesday", true, "Wednesday", true, "Thursday", true, "Friday", true,
                "Saturday", true, "Sunday", true);
        account.rows("Application").get(0).put("Blocked", true).put("BlockedRange", "[{\"blockScheduleId\":1001}]");
        linkAndSync();
        assertEquals(Arrays.asList("com.games"), VpnController.getInstance(context).blockedPackages);

        // two minutes on, the alarm set for the schedule's end goes off
        NtpClient.instance.offset = 2 * minute;
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        NtpClient.instance.offset = 0L;
        assertEquals(Collections.emptyList(), VpnController.getInstance(context).blockedPackages);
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
