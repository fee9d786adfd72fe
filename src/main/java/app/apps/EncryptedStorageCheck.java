/*
 * Publishes an on/off FlagRule from settings updates, replacing the current rule each time and
 * notifying through onRuleChanged. The matches method claims block rules named "Encrypted".
 */
package app.apps;

import app.blocking.BlockRule;
import app.blocking.ListenerProxy;
import app.checks.FlagRule;
import app.observer.SettingsListener;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EncryptedStorageCheck extends ListenerProxy implements SettingsListener {

    public static EncryptedStorageCheck instance;

    @Override
    public boolean matches(BlockRule rule) {
        return rule.name.equals("Encrypted");
    }

    @Override
    public void onChanged(JSONArray settings) {
        FlagRule rule = null;
        if (settings.length() > 0) {
            try {
                JSONObject json = settings.getJSONObject(0);
                String key = json.getString("key");
                String value = json.getString("value");
                // A rule is built only when the first entry's key is "EncryptedStorage", passing 4
                // to FlagRule. Otherwise the stored rule becomes null and null is reported.
                if (key.equals("EncryptedStorage")) {
                    rule = new FlagRule(4);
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
