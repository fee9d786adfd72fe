package app.blocking;

import android.content.Context;
import android.database.Cursor;

import app.apps.ScanEvaluator;
import app.db.DataStore;
import app.findings.Finding;
import app.rules.Check;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the active rules of the Rule table. The checks run against them when their data changes,
 * and the connection scan (ScanEvaluator) gets this host with each load. Findings are reported on
 * the executor.
 */
public class RuleManager implements ScanHost {

    public static RuleManager instance;

    public Context context;
    public List<BlockRule> rules = new ArrayList<>();
    public Executor executor = Executors.newSingleThreadExecutor();

    public RuleManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RuleManager getInstance(Context context) {
        if (instance == null) {
            instance = new RuleManager(context);
        }
        return instance;
    }

    /** Reads the rules that are not deleted, then hands this host to the connection scan. */
    public void loadRules() {
        List<BlockRule> loaded = new ArrayList<>();
        DataStore.openDatabase(context);
        Cursor cursor = DataStore.database.query("Rule", new String[]{"Key", "Info", "Severity", "Action", "CreationTime"},
                "DeletionTime IS NULL", null, null, null, "Id");
        while (cursor.moveToNext()) {
            BlockRule rule = new BlockRule();
            rule.name = cursor.getString(0);
            rule.type = cursor.getString(1);
            rule.severity = cursor.getString(2);
            rule.target = cursor.getString(4);
            try {
                if (!cursor.isNull(3)) {
                    rule.actions = new JSONObject(cursor.getString(3));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loaded.add(rule);
        }
        cursor.close();
        DataStore.closeDatabase();
        rules = loaded;

        if (ScanEvaluator.instance == null) {
            ScanEvaluator.instance = new ScanEvaluator();
        }
        ScanEvaluator.instance.onUpdate(this);
    }

    /** The host is gone: the connection scan lets nothing through its rules any more. */
    public void release() {
        if (ScanEvaluator.instance != null) {
            ScanEvaluator.instance.onRefresh();
        }
    }

    /**
     * Tests the check against every rule the proxy matches. A finding (flags other than 1) of a
     * rule that is not silent is reported.
     */
    public void run(ListenerProxy proxy, Check check) {
        for (BlockRule rule : rules) {
            if (proxy.matches(rule)) {
                Finding finding = check.check(context, rule);
                if (finding != null && finding.flags != 1 && !rule.isSilent()) {
                    executor.execute(new MessageDispatcher(this, check, rule, finding));
                }
            }
        }
    }
}
