package com.sollator.controller.applock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.format.DateUtils;

import app.data.Profile;
import app.data.Record;
import app.db.DataStore;
import app.device.SessionState;
import app.errors.VpnStartException;
import app.lock.JsonUtils;
import app.time.NetworkTimeSync;

import com.sollator.service.MonitorService;

import app.util.AppPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import vpn.VpnController;

import app.device2.SyncHelper;

/**
 * Pushes a new block list and device-block flag to the VPN controller, then asks MonitorService to
 * reload the VPN. sendBlockList sends that list after each sync and, by an alarm, when a block
 * schedule starts or ends.
 */
public class BlockScheduleChangedReceiver extends BroadcastReceiver {

    /**
     * On a supervised device, sends reload_vpn with the packages its Application rows block now and
     * whether its Device row does, the rule LockDeviceFragment shows; then sets the alarm
     * "block_schedule_changed" for the next start or end of a block schedule.
     */
    public static void sendBlockList(Context context) {
        SessionState device = AppPreferences.getDevice(context);
        if (AppPreferences.getRunningMode(context) != 1 || device == null) {
            return;
        }
        long now = NetworkTimeSync.getInstance(context).getNetworkTime();
        List<Profile> schedules = DataStore.listBlockSchedules(context);
        ArrayList<String> packages = new ArrayList<>();
        for (Record app : DataStore.listBlockedApplications(device.startTime, context)) {
            if (app.isBlockedAlways() || isActive(schedules, app.blockSchedules, now)) {
                packages.add(app.owner.appIdentifier);
            }
        }
        device = DataStore.getDevice(context, device.startTime);
        boolean blockDevice = device != null
                && (device.isIdle() || device.hasPayload() && isActive(schedules, device.payload, now));
        context.sendBroadcast(new Intent("reload_vpn").setPackage(context.getPackageName())
                .putExtra("package_names_to_block", packages.toArray(new String[0]))
                .putExtra("block_device", blockDevice));

        // a schedule is active through the second of its end
        long next = Long.MAX_VALUE;
        for (Profile schedule : schedules) {
            next = Math.min(next, Math.min(nextTimeOfDay(schedule.fromTime, now),
                    nextTimeOfDay(schedule.thruTime + 1000, now)));
        }
        if (next != Long.MAX_VALUE) {
            PendingIntent alarm = PendingIntent.getBroadcast(context, 0,
                    new Intent(context, BlockScheduleChangedReceiver.class).setAction("block_schedule_changed"),
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarms.setWindow(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + next - now,
                    DateUtils.MINUTE_IN_MILLIS, alarm);
        }
    }

    /** True when one of the schedules in the stored list blocks at that time. */
    private static boolean isActive(List<Profile> schedules, String scheduleIds, long now) {
        List<String> ids = JsonUtils.parseStringList(scheduleIds);
        for (Profile schedule : schedules) {
            if (ids.contains(String.valueOf(schedule.id)) && JsonUtils.isScheduleActive(schedule, now)) {
                return true;
            }
        }
        return false;
    }

    /** The first time after now at that many milliseconds after midnight, on this device's clock. */
    private static long nextTimeOfDay(long timeOfDay, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, (int) (timeOfDay / 1000));
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= now) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("block_schedule_changed".equals(intent.getAction())) {
            sendBlockList(context);
        }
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
