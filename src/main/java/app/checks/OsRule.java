/*
 * Reports operating system state for two rules. OutdatedOS compares the running SDK level with the
 * minimum read from the rule's JSON under the android key, and runs only when osTarget is set.
 * DeviceRooted reports when rooted is true, and getTargets exposes identifier when present.
 */
package app.checks;

import android.content.Context;
import android.os.Build;

import app.blocking.BlockRule;
import app.findings.Finding;
import app.rules.Check;
import app.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a rule that monitors the operating system state of the
 * current device.
 */
public class OsRule extends Check {
	public String identifier = null;
	public String osTarget = null;
	public boolean rooted = false;

	public OsRule() {
		super(6);
	}

	@Override
	public List<String> getTargets() {
		List<String> osTargets = new ArrayList<>();
		if (identifier != null)
			osTargets.add(identifier);
		return osTargets;
	}

	@Override
	public Finding check(Context context, BlockRule rule) {
		if (rule.name.equals("OutdatedOS")) {
			if (this.osTarget == null)
				return null;
			JSONObject blockedOses = null;
			try {
				blockedOses = new JSONObject(rule.type);
				if (blockedOses.has("android")) {
					boolean outdated = false;
					String targetOsVersion = blockedOses.getString("android");
					String[] os = DeviceUtils.monitoringPackages;
					try {
						// A version that is not an integer counts as not outdated; for example
						// android "30" on SDK level 29 gives 29 < 30, so a Finding.
						int desiredVersion = Integer.parseInt(targetOsVersion);
						outdated = Build.VERSION.SDK_INT < desiredVersion;
					} catch (NumberFormatException e) {
						outdated = false;
					}
					if (outdated)
						return new Finding();
				}
			} catch (JSONException e) {
				// Malformed JSON is printed and falls through to null.
				e.printStackTrace();
			}
		} else if (rule.name.equals("DeviceRooted")) {
			if (this.rooted)
				return new Finding();
		}
		return null;
	}
}
