package com.sollator.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;

import com.galdalia.external.localvpn.ServiceLocalVPN;
import com.google.firebase.messaging.AppHelpers;

import app.apps.BlockedAppsCheck;
import app.apps.OsCheck;
import app.apps.WifiCheck;
import app.blocking.RuleManager;
import app.db.DataStore;
import app.observer.ObserverManager;
import app.telemetry.NetworkSnapshot;
import app.util.AppPreferences;
import startup.ComponentInitializer;

/**
 * The child device's monitor. While it runs, the setting and status observers
 * (ComponentInitializer) and the mobile network observer (ObserverManager) report their changes,
 * and the security checks run against the active rules: the device's OS and apps when it starts,
 * the network it is on at each connectivity change.
 */
public class MonitorService extends Service {

    public static final String TAG = "MonitorService";

    public static boolean serviceActive;

    public ComponentInitializer settingObservers;
    public ObserverManager networkObservers;
    public BroadcastReceiver networkReceiver;

    /** A start the system refuses (the app is in the background) is dropped. */
    public static void start(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            Log.w(TAG, "monitor not started", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        RuleManager.getInstance(this).loadRules();

        if (OsCheck.instance == null) {
            OsCheck.instance = new OsCheck();
        }
        OsCheck.instance.processOs(AppPreferences.getDevice(this));
        BlockedAppsCheck.getInstance().onItemsChanged(DataStore.listApplications(this, false));

        if (WifiCheck.instance == null) {
            WifiCheck.instance = new WifiCheck();
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checkNetwork();
            }
        };
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        checkNetwork();

        settingObservers = new ComponentInitializer(getApplicationContext());
        settingObservers.startAll();
        networkObservers = new ObserverManager(getApplicationContext());
        networkObservers.startAll();
    }

    /** The network the device is on now becomes the current one, and is checked. */
    public void checkNetwork() {
        AppHelpers.lastNetwork = NetworkSnapshot.capture(this);
        WifiCheck.instance.onNetworkInfo(AppHelpers.lastNetwork);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "reload_vpn".equals(intent.getAction())) {
            reloadVpn();
        }
        return START_STICKY;
    }

    /** The local VPN is (re)started; it blocks what VpnController holds. */
    private void reloadVpn() {
        startService(new Intent(this, ServiceLocalVPN.class));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        settingObservers.stopAll();
        networkObservers.stopAll();
        RuleManager.getInstance(this).release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
