/*
 * Converts the current list of app records into a single AppInstallRule and publishes it as this
 * proxy's rule. That one rule serves all five app-related block rule names in matches, and each
 * record becomes one ScanResult2, in list order.
 */
package app.apps;

import app.blocking.BlockRule;
import app.blocking.ListenerProxy;
import app.checks.AppInstallRule;
import app.data.Record;
import app.listener.ItemsListener;
import java.util.ArrayList;
import java.util.List;

public class BlockedAppsCheck extends ListenerProxy implements ItemsListener {

    public static BlockedAppsCheck instance;

    /**
     * Creates the shared instance on the first call and returns the same object afterwards.
     */
    public static BlockedAppsCheck getInstance() {
        if (instance == null) {
            instance = new BlockedAppsCheck();
        }
        return instance;
    }

    @Override
    public boolean matches(BlockRule rule) {
        return rule.name.equals("BlockedApps")
                || rule.name.equals("AppInstalledFromUnknownSource")
                || rule.name.equals("MaliciousAppInstalled")
                || rule.name.equals("AppInstalled")
                || rule.name.equals("BlockedAppPermissions");
    }

    @Override
    public void onItemsChanged(List<Record> records) {

        ArrayList<ScanResult2> results = new ArrayList<>();
        for (Record record : records) {
            ScanResult2 scanResult = new ScanResult2();
            scanResult.packageName = record.owner.appIdentifier;
            scanResult.permissions = record.owner.permissions;
            // Apps from Google Play get severity 1; every other app gets 2.
            scanResult.severity = record.owner.googlePlay ? 1 : 2;
            scanResult.system = record.isSystem();
            scanResult.malicious = record.malicious;
            scanResult.installTime = record.owner.installTime;
            results.add(scanResult);
        }

        // An empty list still yields a rule with no results, and listeners are still notified.
        this.rule = new AppInstallRule(results);
        this.onRuleChanged(rule);
    }
}
