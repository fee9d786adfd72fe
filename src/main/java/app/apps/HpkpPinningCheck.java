/*
 * Builds pinning results for block rules named "HpkpPinning", combining the caller's flag with the
 * last network snapshot held in AppHelpers.lastNetwork.
 */
package app.apps;

import app.blocking.BlockRule;
import app.blocking.ListenerProxy;
import app.checks.PinningRule;
import app.rules.Check;
import app.telemetry.NetworkSnapshot;
import com.google.firebase.messaging.AppHelpers;
import security.pinning.PinningCheck;

public class HpkpPinningCheck extends ListenerProxy implements PinningCheck {

    public static HpkpPinningCheck instance;

    @Override
    public boolean matches(BlockRule rule) {
        return rule.name.equals("HpkpPinning");
    }


    public final Check buildResult(boolean isPinning) {
        NetworkSnapshot networkInfo = AppHelpers.lastNetwork;
        PinningRule rule = new PinningRule();
        rule.pinningExempt = isPinning;
        // Without a snapshot, pin stays unset. When isWifi() holds, pin takes the snapshot's
        // detail; otherwise it takes its connectionType.
        if (networkInfo != null) {
            rule.pin = networkInfo.isWifi() ? networkInfo.detail : networkInfo.connectionType;
        }
        return rule;
    }
}
