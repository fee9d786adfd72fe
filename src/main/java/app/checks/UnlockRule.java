package app.checks;

import android.content.Context;

import app.blocking.BlockRule;
import app.findings.Finding;
import app.rules.Check;

import java.util.List;

/**
 * Represents a rule that monitors the lock mechanisms of the device.
 */
public class UnlockRule extends Check {
	public boolean securityUnlocked;

	/** Creates a new rule to monitor the device's lock mechanisms. */
	public UnlockRule() {
		super(6);
		this.securityUnlocked = false;
	}

	@Override
	public Finding check(Context context, BlockRule rule) {
		if (rule.name.equals("UnlockSecurity")) {
			// Reports while securityUnlocked is false.
			if (!this.securityUnlocked)
				return new Finding();
		}

		return null;
	}

	/**
	 * Callers get null here, not an empty list.
	 */
	@Override
	public List getTargets() {
		return null;
	}
}
