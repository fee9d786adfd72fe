/*
 * Turns each session state into an OsRule covering the "OutdatedOS" and "DeviceRooted" block
 * rules, stores it and notifies. A null state clears the rule.
 */
package app.apps;

import app.blocking.BlockRule;
import app.blocking.ListenerProxy;
import app.checks.OsRule;
import app.device.SessionState;
import app.session.SessionListener;

public class OsCheck extends ListenerProxy implements SessionListener {

    public static OsCheck instance;

    @Override
    public boolean matches(BlockRule rule) {
        return rule.name.equals("OutdatedOS")
                || rule.name.equals("DeviceRooted");
    }

    @Override
    public void processOs(SessionState os) {
        OsRule rule = null;
        if (os != null) {
            rule = new OsRule();
            rule.identifier = os.locale;
            // The second space-separated token becomes osTarget: "A B C" gives "B", and a single
            // word gives null. The locale must not be null here.
            String[] parts = rule.identifier.split(" ");
            rule.osTarget = parts.length > 1 ? parts[1] : null;
            rule.rooted = os.flagged != null ? os.flagged.booleanValue() : false;
        }
        this.rule = rule;
        onRuleChanged(rule);
    }
}
