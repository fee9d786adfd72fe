package app.blocking;

import android.content.Context;
import android.text.TextUtils;

import app.checks.AppInstallRule;
import app.checks.FlagRule;
import app.checks.OsRule;
import app.checks.UnlockRule;
import app.db.DataStore;
import app.findings.Finding;
import app.identity.DeviceIdProvider;
import app.report.ReportRecord;
import app.rules.Check;
import app.time.NetworkTimeSync;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores a finding as a report of this device: a Notification row named after the rule, in the
 * security section of its check, with what it found as internalInfo.
 */
public class MessageDispatcher implements Runnable {

    public final RuleManager manager;
    public final Check check;
    public final BlockRule rule;
    public final Finding finding;

    public MessageDispatcher(RuleManager manager, Check check, BlockRule rule, Finding finding) {
        this.manager = manager;
        this.check = check;
        this.rule = rule;
        this.finding = finding;
    }

    @Override
    public void run() {
        Context context = manager.context;
        ReportRecord report = new ReportRecord();
        report.deviceId = DeviceIdProvider.getInstance(context).getDeviceId();
        report.type = rule.name;
        report.timestamp = NetworkTimeSync.getInstance(context).getNetworkTime();
        report.severity = rule.severity;
        report.category = category(check);
        report.payload = new JSONObject();
        List targets = finding.targets != null ? finding.targets : check.getTargets();
        try {
            if (targets != null) {
                report.payload.put("internalInfo", TextUtils.join(", ", targets));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        report.id = DataStore.insertNotification(context, report);
    }

    /** The section of the security overview the report is listed in. */
    public static String category(Check check) {
        if (check instanceof AppInstallRule) {
            return "Security:Apps";
        } else if (check instanceof OsRule) {
            return "Security:Device";
        } else if (check instanceof FlagRule || check instanceof UnlockRule) {
            return "Security:Configuration";
        }
        return "Security:Network";
    }
}
