package com.galdalia.external.localvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.sollator.activity.LockerActivity;

import app.blocklist2.IpConnectionScanner;
import app.db.DataStore;
import app.lock.AppLockWatcher;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import vpn.VpnController;

@RunWith(RobolectricTestRunner.class)
public class ServiceLocalVPNTest {
    Application context = RuntimeEnvironment.getApplication();
    ServiceLocalVPN vpn;

    @Before
    public void startVpn() {
        VpnController.instance = null;
        ShadowVpnService.setPrepareResult(null); // VPN permission granted
        AppLockWatcher.locked = false;
        shadowOf(context.getPackageManager()).setPackagesForUid(10123, "com.example.game");
        vpn = Robolectric.setupService(ServiceLocalVPN.class);
    }

    Packet tcp(String daddr) {
        Packet packet = new Packet();
        packet.uid = 10123;
        packet.protocol = 6;
        packet.daddr = daddr;
        packet.dport = 443;
        packet.sport = 40000;
        return packet;
    }

    @Test
    public void packetsBecomeConnectionRecordsThatExecuteQueuesForSync() {
        assertTrue(vpn.onPacket(tcp("93.184.216.34")));
        vpn.onPacket(tcp("93.184.216.34"));
        vpn.onPacket(tcp("10.0.0.1"));

        IpConnectionScanner scanner = IpConnectionScanner.instance;
        assertEquals(2, scanner.connectionRecords.size());
        assertEquals(2, scanner.connectionRecords.get(0).hitCount);

        scanner.execute();
        assertTrue(scanner.connectionRecords.isEmpty());
        DataStore.openDatabase(context);
        Cursor queued = DataStore.database.query("RequestQueue", null, "Path = ?", new String[]{"ConnectionRecord"}, null, null, null);
        assertEquals(2, queued.getCount());
        queued.close();
        DataStore.closeDatabase();
    }

    @Test
    public void blockedAppsConnectionIsDroppedAndBringsUpItsLockScreen() throws Exception {
        VpnController.getInstance(context).setBlockedPackages(Collections.singletonList("com.example.game"));

        assertFalse(vpn.onPacket(tcp("93.184.216.34")));
        Intent lock = shadowOf(context).getNextStartedActivity();
        assertEquals(LockerActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals("com.example.game", lock.getStringExtra("extra_locked_package_name"));
    }
}
