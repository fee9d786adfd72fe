/*
 * Tracks the "UnlockSecurity" setting as an UnlockRule, replacing the current rule on each
 * settings update but notifying listeners only selectively.
 */
package app.apps;

import app.blocking.BlockRule;
import app.blocking.ListenerProxy;
import app.checks.UnlockRule;
import app.rules.Check;
import app.observer.SettingsListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnlockSecurityCheck extends ListenerProxy implements SettingsListener {

    public static UnlockSecurityCheck instance;

    @Override
    public boolean matches(BlockRule rule) {
        return rule.name.equals("UnlockSecurity");
    }

    @Override
    public void onChanged(JSONArray settings) {

        // Captured before this.rule is overwritten, because the local below shadows the field. The
        // later cast assumes this value is an UnlockRule.
        Check prevRule = rule;
        UnlockRule rule = null;

        if (settings.length() > 0) {
            try {
                JSONObject json = settings.getJSONObject(0);
                String key = json.getString("key");
                String value = json.getString("value");

                if (key.equals("UnlockSecurity")) {
                    rule = new UnlockRule();
                    rule.securityUnlocked = value.equals("Enabled");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.rule = rule;

        // listeners are only told when the state actually changed
        if (prevRule == null || rule == null
                || ((UnlockRule) prevRule).securityUnlocked != rule.securityUnlocked) {
            // Reached whenever either side is null, even null after null. Receiving "Enabled"
            // twice stores the new rule but skips this call.
            onRuleChanged(rule);
        }
    }
}
