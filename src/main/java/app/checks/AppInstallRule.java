package app.checks;

import android.content.Context;

import app.apps.ScanResult2;
import app.blocking.BlockRule;
import app.device.SessionState;
import app.findings.Finding;
import app.identity.DeviceIdProvider;
import app.rules.Check;
import app.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Represents a rule that monitors apps installed on the device.
 */
public class AppInstallRule extends Check {
	public List<ScanResult2> apps;
	/**
	 * 5 minutes is 300000 ms. AppInstalled reports an app only if it was installed later than this
	 * window after the session start.
	 */
	public final long recentWindowMillis = TimeUnit.MINUTES.toMillis(5);

	/** Creates a rule to monitor the specified installed apps. */
	public AppInstallRule(List<ScanResult2> apps) {
		super(6);
		this.apps = apps;
	}

	@Override
	public List<String> getTargets() {
		List<String> targets = new ArrayList<>();
		for (ScanResult2 scan : apps)
			targets.add(scan.packageName);
		return targets;
	}

	@Override
	public Finding check(Context context, BlockRule rule) {
		switch (rule.name) {
			case "BlockedAppPermissions": {
				DeviceUtils.parseStringArray(rule.type);
				String[] blockedPermissions = DeviceUtils.parseStringArray(rule.type);
				List<String> targets = new ArrayList<>();

				for (ScanResult2 app : apps) {
					String[] packetPermissions = DeviceUtils.parseStringArray(app.permissions);

					boolean added = false;

					// The !added guards end both loops at the first shared permission, so each
					// app's packageName is added at most once. The continue skips system apps, so
					// they are never added.
					for (int i = 0; i < blockedPermissions.length && !added; i++) {
						for (int j = 0; j < packetPermissions.length && !added; j++) {
							if (blockedPermissions[i].equals(packetPermissions[j])) {
								if (app.system)
									continue;
								targets.add(app.packageName);
								added = true;
							}
						}
					}
				}
				if (targets.isEmpty())
					return null;

				Finding result = new Finding();
				result.targets = targets;
				return result;
			}
			case "BlockedApps": {

				DeviceUtils.parseStringArray(rule.type);
				String[] blockedApps = DeviceUtils.parseStringArray(rule.type);

				List<String> found = new ArrayList<>();

				// found can hold the same name twice if blockedApps repeats it or if two installed
				// apps share a packageName.
				for (String name : blockedApps) {
					// Look for the presence of a blocked app among those installed
					for (ScanResult2 app : apps) {
						if (app.packageName.equals(name))
							found.add(name);
					}
				}

				// Report only if a blocked app was found
				if (found.isEmpty())
					return null;

				Finding intrusion = new Finding();
				intrusion.targets = found;
				return intrusion;
			}
			case "AppInstalledFromUnknownSource":
			case "MaliciousAppInstalled": {
				List<String> found = new ArrayList<>();
				for (ScanResult2 app : apps) {
					// Search among the non-system apps of severity 2 (i.e. from unknown sources)
					if (rule.name.equals("AppInstalledFromUnknownSource")) {
						if (app.severity == 2 && !app.system)
							found.add(app.packageName);
					}
					// Search among the apps flagged as malicious
					else if (rule.name.equals("MaliciousAppInstalled")) {
						// malicious is a Boolean, and the null check keeps the unboxing from
						// throwing.
						if (app.malicious != null && app.malicious)
							found.add(app.packageName);
					}
				}

				if (found.isEmpty())
					return null;

				Finding intrusion = new Finding();
				intrusion.targets = found;
				return intrusion;
			}
			case "AppInstalled": {
				List<String> blockedApps = new ArrayList<>();
				for (ScanResult2 app : apps) {
					// Without rule.target, no app is ever reported.
					if (rule.target != null) {
						long appInstalledTime = DeviceUtils.parseLocalDateTime(app.installTime);
						long latestVPNTime = DeviceUtils.parseLocalDateTime(rule.target);

						// The session is fetched again for each app. A null session skips every
						// app.
						SessionState session = DeviceIdProvider.getInstance(context).getSession();
						if (session == null)
							continue;  // no session

						long tpStartTime = DeviceUtils.parseLocalDateTime(session.device);

						// Both limits must hold. For example, with the session starting at 10:00,
						// an app installed at 10:04 is not reported, even if it comes after
						// rule.target.
						if (appInstalledTime > latestVPNTime && appInstalledTime > (tpStartTime + recentWindowMillis))
							blockedApps.add(app.packageName);
					}
				}
				// With nothing found, this falls through to the final return null.
				if (!blockedApps.isEmpty()) {
					Finding intrusion = new Finding();
					intrusion.targets = blockedApps;
					return intrusion;
				}
			}
		}
		return null;
	}

}
