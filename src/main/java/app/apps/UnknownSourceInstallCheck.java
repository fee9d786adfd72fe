/*
 * Publishes an on/off FlagRule for block rules named "InstallFromUnkwnownSource", rebuilt from the
 * first settings entry on each update and passed on through onRuleChanged.
 */
package app.apps;

import app.blocking.BlockRule;
import app.blocking.ListenerProxy;
import app.checks.FlagRule;
import app.observer.SettingsListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnknownSourceInstallCheck extends ListenerProxy implements SettingsListener {

    public static UnknownSourceInstallCheck instance;

    @Override
    public boolean matches(BlockRule rule) {
        return rule.name.equals("InstallFromUnkwnownSource");
    }

    @Override
    public void onChanged(JSONArray settings) {
        FlagRule rule = null;
        if (settings.length() > 0) {
            try {
                JSONObject json = settings.getJSONObject(0);
                String key = json.getString("key");
                String value = json.getString("value");
                // The key must match the same spelling used in matches, case included. A value
                // other than exactly "Enabled" yields a disabled rule rather than none.
                if (key.equals("InstallFromUnkwnownSource")) {
                    rule = new FlagRule(5);
                    rule.setEnabled(value.equals("Enabled"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.rule = rule;
        this.onRuleChanged(rule);
    }
}
