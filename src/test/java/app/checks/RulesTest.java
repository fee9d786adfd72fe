package app.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import app.apps.AccessibilityCheck;
import app.apps.BlockedAppsCheck;
import app.apps.HpkpPinningCheck;
import app.apps.OsCheck;
import app.apps.ShowPasswordCheck;
import app.apps.WifiCheck;
import app.blocking.BlockRule;
import app.blocking.RuleManager;
import app.data.Record;
import app.db.DataStore;
import app.device.SessionState;
import app.findings.Finding;
import app.json.JsonSerializer;
import app.rules.Check;
import app.telemetry.NetworkSnapshot;
import app.util.PreferenceStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void noRuleManager() {
        RuleManager.instance = null;
    }

    /** The rule as configured; AppInstalled counts apps installed after its creation time. */
    private static BlockRule rule(String name, String type) {
        BlockRule rule = new BlockRule();
        rule.name = name;
        rule.type = type;
        rule.target = "2024-01-01 00:00:00";
        return rule;
    }

    private List<String> targets(Check check, String name, String type) {
        Finding finding = check.check(context, rule(name, type));
        return finding == null ? null : finding.targets;
    }

    private boolean found(Check check, String name, String type) {
        return check.check(context, rule(name, type)) != null;
    }

    private static Record app(String id, String permissions, String installed, boolean googlePlay, boolean malicious) {
        Record record = new Record();
        record.owner.appIdentifier = id;
        record.owner.permissions = permissions;
        record.owner.installTime = installed;
        record.owner.googlePlay = googlePlay;
        record.malicious = malicious;
        return record;
    }

    @Test
    public void appRulesFindTheirApps() {
        SessionState device = new SessionState();
        device.device = "2024-02-01 00:00:00";
        PreferenceStore.put(context, "device", new JsonSerializer().toJsonObject(device).toString());
        BlockedAppsCheck apps = BlockedAppsCheck.getInstance();
        apps.onItemsChanged(Arrays.asList(
                app("com.game", "[\"android.permission.CAMERA\"]", "2024-03-01 12:00:00", false, true),
                app("com.mail", "[]", "2023-01-01 00:00:00", true, false)));

        assertEquals(Collections.singletonList("com.mail"), targets(apps.rule, "BlockedApps", "[\"com.mail\"]"));
        assertEquals(Collections.singletonList("com.game"), targets(apps.rule, "BlockedAppPermissions", "[\"android.permission.CAMERA\"]"));
        assertEquals(Collections.singletonList("com.game"), targets(apps.rule, "AppInstalledFromUnknownSource", null));
        assertEquals(Collections.singletonList("com.game"), targets(apps.rule, "MaliciousAppInstalled", null));
        // installed after the rule and more than 5 minutes after enrolment
        assertEquals(Collections.singletonList("com.game"), targets(apps.rule, "AppInstalled", null));
        assertNull(targets(apps.rule, "BlockedApps", "[\"com.other\"]"));
    }

    @Test
    public void wifiRuleFindsUnsafeNetworks() throws Exception {
        NetworkSnapshot snapshot = new NetworkSnapshot();
        snapshot.connectionType = "Wifi";
        snapshot.subType = "Open";
        snapshot.address = "aa:bb:cc:dd:ee:ff";
        snapshot.detail = "Cafe";
        snapshot.secure = true;
        WifiCheck wifi = new WifiCheck();
        wifi.onNetworkInfo(snapshot);

        assertTrue(found(wifi.rule, "UnsecuredWifi", null));
        assertTrue(found(wifi.rule, "ArpSpoofing", null));
        JSONArray blacklist = new JSONArray().put(new JSONObject().put("wifi", new JSONObject().put("bssid", "AA:BB:CC:DD:EE:FF")));
        assertTrue(found(wifi.rule, "BlacklistedWifi", blacklist.toString()));
        assertTrue(found(wifi.rule, "UnknownWifi", null));
        ContentValues known = new ContentValues();
        known.put("Id", 1);
        known.put("BSSID", "aa:bb:cc:dd:ee:ff");
        DataStore.openDatabase(context);
        DataStore.database.insert("Wifi", null, known);
        DataStore.closeDatabase();
        assertFalse(found(wifi.rule, "UnknownWifi", null));

        snapshot.subType = "WPA";
        wifi.onNetworkInfo(snapshot);
        assertFalse(found(wifi.rule, "UnsecuredWifi", null));
        snapshot.connectionType = "2G";
        wifi.onNetworkInfo(snapshot);
        assertTrue(found(wifi.rule, "ConnectedTo2G", null));
    }

    @Test
    public void networkRuleFlagsEachBreach() {
        NetworkRule rule = new NetworkRule();
        rule.ip = "10.0.0.1";
        rule.domains = Arrays.asList("tracker.example.com");
        rule.port = 5065;
        rule.minorVersion = 1;
        rule.majorVersion = 3;
        rule.cipherSuite = 5;
        assertEquals(2, rule.check(context, rule("BlockedIPs", "[\"10.0.0.1\"]")).flags);
        assertEquals(1, rule.check(context, rule("BlockedIPs", "[\"10.0.0.2\"]")).flags);
        assertEquals(4, rule.check(context, rule("PrivacyLeaks", "[\"tracker.example.com\"]")).flags);
        assertEquals(64, rule.check(context, rule("IPConnectionFilter", "[\"example\"]")).flags);
        assertEquals(8 | 16, rule.check(context, rule("UnsecuredSSL",
                "{\"minimumMinorVersion\":2,\"unsafeCipherSuites\":{\"3\":[[1,10]]}}")).flags);
        assertEquals(128, rule.check(context, rule("BlockVoIP", "[\"5060-5070\"]")).flags);
        assertEquals(4, rule.check(context, rule("AppCrash", "[\"tracker.example.com\"]")).flags);
        rule.port = 80;
        assertEquals(32, rule.check(context, rule("NonEncryptedConnection", null)).flags);
    }

    @Test
    public void networkRuleFlagsOcspOnOtherPorts() {
        NetworkRule rule = new NetworkRule();
        rule.port = 443;
        rule.domains = Arrays.asList("ocsp.digicert.com");
        assertEquals(32, rule.check(context, rule("NonEncryptedConnection", null)).flags);
    }

    @Test
    public void deviceRulesReportTheirState() throws Exception {
        ShowPasswordCheck showPassword = new ShowPasswordCheck();
        showPassword.onChanged(new JSONArray("[{\"key\":\"ShowPassword\",\"value\":\"Enabled\"}]"));
        assertTrue(found(showPassword.rule, "ShowPassword", null));
        AccessibilityCheck accessibility = new AccessibilityCheck();
        accessibility.onChanged(new JSONArray("[{\"key\":\"Accessibility\",\"value\":\"Enabled\"}]"));
        assertFalse(found(accessibility.rule, "Accessibility", null));

        SessionState device = new SessionState();
        device.locale = "Android 15";
        device.flagged = true;
        OsCheck os = new OsCheck();
        os.processOs(device);
        assertTrue(found(os.rule, "DeviceRooted", null));
        assertFalse(found(os.rule, "OutdatedOS", "{\"android\":\"21\"}"));

        assertTrue(found(new UnlockRule(), "UnlockSecurity", null));
        assertTrue(found(new HpkpPinningCheck().buildResult(false), "HpkpPinning", null));
        assertFalse(found(new HpkpPinningCheck().buildResult(true), "HpkpPinning", null));
    }

    @Test
    public void endpointRuleChecksCodeAndLatency() {
        EndpointRule endpoint = new EndpointRule();
        endpoint.destination = "api.example.com";
        endpoint.code = 503;
        endpoint.latency = "80";
        assertTrue(found(endpoint, "EndpointToAnalyse", "{\"protocol\":\"https\",\"destination\":\"api.example.com\",\"code\":\"500\"}"));
        assertFalse(found(endpoint, "EndpointToAnalyse", "{\"protocol\":\"https\",\"destination\":\"api.example.com\",\"latency\":\"100\"}"));
        endpoint.latency = "120";
        assertTrue(found(endpoint, "EndpointToAnalyse", "{\"protocol\":\"https\",\"destination\":\"api.example.com\",\"latency\":\"100\"}"));
    }
}
