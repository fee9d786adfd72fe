package app.blocking;

import org.json.JSONObject;

/**
 * A policy rule of the Rule table: name is its Key, type its Info (the rule's parameters, JSON),
 * target its CreationTime and actions its Action object, whose keys are the actions to take.
 */
public class BlockRule {
    public String name;
    public String type;
    public String target;
    public String severity;
    public JSONObject actions = new JSONObject();

    /** A silent rule blocks, when it says so, but reports nothing. */
    public boolean isSilent() {
        return actions.has(Action.SILENT.key);
    }

    public enum Action {
        BLOCK_DATA("BlockData"),
        SILENT("Silent");

        public final String key;

        Action(String key) {
            this.key = key;
        }
    }
}
