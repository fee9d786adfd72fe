/*
 * Scores a connection against the configured block rules of whichever ScanHost was last handed
 * over through onUpdate. The evaluate method copies the connection into a NetworkRule and checks
 * it against the first configured rule for each of its names. For findings on non-silent rules it
 * queues a MessageDispatcher, and it returns a combined status. After onRefresh detaches the host,
 * evaluate returns 1.
 */
package app.apps;

import app.blocking.BlockRule;
import app.blocking.MessageDispatcher;
import app.blocking.RuleManager;
import app.blocking.RuleObserver;
import app.blocking.ScanHost;
import app.blocklist2.ConnectionRecord;
import app.checks.NetworkRule;
import app.findings.Finding;
import java.util.ArrayList;

public class ScanEvaluator implements RuleObserver {

    public static ScanEvaluator instance;

    public ScanHost listener;

    @Override
    public void onUpdate(ScanHost listener) {
        this.listener = listener;
    }

    @Override
    public void onRefresh() {
        this.listener = null;
    }

    public int evaluate(ConnectionRecord connection) {
        NetworkRule rule = new NetworkRule();
        rule.ip = connection.appName;
        rule.port = connection.previousFlags;
        rule.domains = connection.matchedRules;
        rule.minorVersion = connection.uid;
        rule.majorVersion = connection.pid;
        rule.cipherSuite = connection.port;
        rule.appId = connection.timestamp;
        // Reading the field once means an onRefresh that runs during evaluate cannot null the host
        // in the middle of the loop. The host must be a RuleManager, or the cast fails.
        ScanHost host = listener;
        int statusCode = 1;
        if (host != null) {
            RuleManager manager = (RuleManager) host;
            int blockedFlags = 0;
            // each rule name is handled by the first configured rule carrying it
            for (String name : (ArrayList<String>) (ArrayList) rule.getRuleNames()) {
                boolean matched = false;
                for (int i = 0; i < manager.rules.size() && !matched; i++) {
                    BlockRule blockRule = manager.rules.get(i);
                    if (name.equals(blockRule.name)) {
                        Finding finding = rule.check(manager.context, blockRule);
                        int status = finding.flags;
                        if (status != 1) {
                            if (blockRule.actions.has(BlockRule.Action.BLOCK_DATA.key)) {
                                blockedFlags |= status;
                            }
                            if (!blockRule.isSilent()) {
                                manager.executor.execute(new MessageDispatcher(manager, rule, blockRule, finding));
                            }
                        }
                        matched = true;
                    }
                }
            }
            // Status 1 means no finding. Flags from rules with BLOCK_DATA are ORed together, so
            // findings 2 and 4 give 6. With no findings, or only non-blocking ones, 1 is returned.
            if (blockedFlags != 0) {
                statusCode = blockedFlags;
            }
        }
        return statusCode;
    }
}
