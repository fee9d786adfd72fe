/*
 * Proxy answering only block rules named "AttestationError"; it sets no rule of its own here.
 */
package app.apps;

import app.blocking.BlockRule;
import app.blocking.ListenerProxy;

public class AttestationCheck extends ListenerProxy {

    public static AttestationCheck instance;

    @Override
    public boolean matches(BlockRule rule) {
        return rule.name.equals("AttestationError");
    }
}
