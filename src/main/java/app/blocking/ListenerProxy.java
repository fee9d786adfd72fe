package app.blocking;

import app.rules.Check;

/**
 * Keeps the check built from the latest data for the rule names it matches, and runs it against
 * those rules each time it changes.
 */
public abstract class ListenerProxy {

    public Check rule;

    public abstract boolean matches(BlockRule rule);

    /** A null check (no data) raises nothing. */
    public void onRuleChanged(Check rule) {
        this.rule = rule;
        RuleManager manager = RuleManager.instance;
        if (rule != null && manager != null) {
            manager.run(this, rule);
        }
    }
}
