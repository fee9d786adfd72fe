/*
 * Reflects the "DevelopmentMode" setting as an on/off FlagRule: each settings update rebuilds the
 * rule, makes it the current rule and notifies through onRuleChanged.
 */
package app.apps;

import app.blocking.BlockRule;
import app.blocking.ListenerProxy;
import app.checks.FlagRule;
import app.observer.SettingsListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DevelopmentModeCheck extends ListenerProxy implements SettingsListener {

    public static DevelopmentModeCheck instance;

    @Override
    public boolean matches(BlockRule rule) {
        return rule.name.equals("DevelopmentMode");
    }

    @Override
    public void onChanged(JSONArray settings) {
        FlagRule rule = null;
        // A JSONException, such as one from a missing "value" field, is printed and leaves the
        // rule null. Listeners then see the check cleared rather than the old state kept.
        if (settings.length() > 0) {
            try {
                JSONObject json = settings.getJSONObject(0);
                String key = json.getString("key");
                String value = json.getString("value");
                if (key.equals("DevelopmentMode")) {
                    rule = new FlagRule(2);
                    rule.setEnabled(value.equals("Enabled"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.rule = rule;
        onRuleChanged(rule);
    }
}
