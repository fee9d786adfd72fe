/*
 * Reports the HpkpPinning rule whenever pinningExempt is false and returns null for any other rule
 * name. getTargets gives the pin as the only target, or null when no pin is set.
 */
package app.checks;

import android.content.Context;

import app.blocking.BlockRule;
import app.findings.Finding;
import app.rules.Check;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a rule that monitors certificate pinning.
 */
public class PinningRule extends Check {
	public String pin = null;
	public boolean pinningExempt = false;

	public PinningRule() {
		super(6);
	}

	@Override
	public List<String> getTargets() {
		if (pin != null) {
			List<String> pins = new ArrayList<>();
			pins.add(this.pin);
			return pins;
		}
		return null;
	}

	@Override
	public Finding check(Context context, BlockRule rule) {
		if (rule.name.equals("HpkpPinning")) {
			if (!this.pinningExempt)
				return new Finding();
		}
		return null;
	}

}
