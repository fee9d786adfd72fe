package com.sollator.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import app.blocking.RuleManager;
import app.db.DataStore;
import app.device.SessionState;
import app.json.JsonSerializer;
import app.util.PreferenceStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class MonitorServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void enrolDevice() {
        SessionState device = new SessionState();
        device.startTime = 7;
        device.locale = "Android 15";
        PreferenceStore.put(context, "device", new JsonSerializer().toJsonObject(device).toString());
        RuleManager.instance = null;
    }

    @Test
    public void settingChangesAreQueuedForSync() throws Exception {
        MonitorService service = Robolectric.buildService(MonitorService.class).create().get();
        shadowOf(service.settingObservers.observerThread.getLooper()).idle();
        assertEquals(null, queuedConfiguration().get("Bluetooth"));

        ContentResolver resolver = context.getContentResolver();
        Settings.Global.putInt(resolver, "bluetooth_on", 1);
        Settings.Global.putInt(resolver, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Settings.Global.putInt(resolver, Settings.Global.ADB_ENABLED, 1);
        Settings.Secure.putInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        shadowOf(service.settingObservers.observerThread.getLooper()).idle();

        Map<String, String> queued = queuedConfiguration();
        assertEquals("Enabled", queued.get("Bluetooth"));
        assertEquals("Enabled", queued.get("DevelopmentMode"));
        assertEquals("Enabled", queued.get("USBDebbugging"));
        assertEquals("Enabled", queued.get("InstallFromUnkwnownSource"));
        Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SynchronizerService.class.getName(), upload.getComponent().getClassName());
        assertEquals("scan_cache", upload.getAction());
    }

    @Test
    public void openWifiAndOldOsRaiseTheirFindings() throws Exception {
        addRule(1, "UnsecuredWifi", null);
        addRule(2, "OutdatedOS", "{\"android\":\"36\"}");
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = context.getSystemService(WifiManager.class);
        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setSSID("Cafe");
        shadowOf(connection).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(wifi).setConnectionInfo(connection);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("Cafe", "aa:bb:cc:dd:ee:ff", "[ESS]", -50, 2412)));

        Robolectric.buildService(MonitorService.class).create();
        ((ExecutorService) RuleManager.instance.executor).submit(() -> { }).get();

        Map<String, String> reports = new HashMap<>();
        DataStore.openDatabase(context);
        Cursor cursor = DataStore.database.query("Notification", new String[]{"Type", "Category", "Info", "DeviceId"},
                null, null, null, null, "Id");
        assertEquals(2, cursor.getCount());
        while (cursor.moveToNext()) {
            assertEquals(7, cursor.getLong(3));
            reports.put(cursor.getString(0), cursor.getString(1) + " " + cursor.getString(2));
        }
        cursor.close();
        DataStore.closeDatabase();
        assertEquals("Security:Network {\"internalInfo\":\"Cafe\"}", reports.get("UnsecuredWifi"));
        assertEquals("Security:Device {\"internalInfo\":\"Android 15\"}", reports.get("OutdatedOS"));
    }

    private void addRule(long id, String name, String info) {
        ContentValues rule = new ContentValues();
        rule.put("Id", id);
        rule.put("Key", name);
        rule.put("Info", info);
        rule.put("CreationTime", "2024-01-01 00:00:00");
        DataStore.openDatabase(context);
        DataStore.database.insert("Rule", null, rule);
        DataStore.closeDatabase();
    }

    /** The last value queued for each key of device 7. */
    private Map<String, String> queuedConfiguration() throws Exception {
        Map<String, String> values = new HashMap<>();
        DataStore.openDatabase(context);
        Cursor cursor = DataStore.database.query("RequestQueue", new String[]{"Parameter"}, "Path = ?",
                new String[]{"DeviceConfiguration"}, null, null, "Id");
        while (cursor.moveToNext()) {
            JSONObject row = new JSONObject(cursor.getString(0));
            assertEquals(7, row.getLong("DeviceId"));
            values.put(row.getString("Key"), row.getString("Value"));
        }
        cursor.close();
        DataStore.closeDatabase();
        return values;
    }
}
