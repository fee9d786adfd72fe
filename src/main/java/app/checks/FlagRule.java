/*
 * Holds one on/off device flag, selected by kind, and reports a Finding when a BlockRule of the
 * matching name sees the flag in its reported state. Callers store the flag through setEnabled,
 * whose branches all assign the value whatever the kind, then call check once per rule. A rule
 * whose name does not belong to this kind yields null.
 */
package app.checks;

import android.content.Context;

import app.blocking.BlockRule;
import app.findings.Finding;
import app.rules.Check;

import java.util.List;

public class FlagRule extends Check {
	// Selects which device flag this rule reports on
	public final int kind;
	public boolean enabled;

	public FlagRule(int type) {
		super(6);
		this.kind = type;
		this.enabled = false;
	}

	@Override
	public Finding check(Context context, BlockRule r) {
		Finding result = null;

		// Kinds 5, 2 and any value outside 0 to 5 (ShowPassword) report when enabled is true,
		// while kinds 4, 0, 3 and 1 report when it is false. For example, kind 4 with enabled
		// false and rule Encrypted gives a Finding.
		switch(kind) {
			default:
				if(r.name.equals("ShowPassword")) {
					if(this.enabled)
						result = new Finding();
				}
				break;
			case 5:
				if(r.name.equals("InstallFromUnkwnownSource")) {
					if(this.enabled)
						result = new Finding();
				}
				break;	
			case 4:
				if(r.name.equals("Encrypted")) {
					if(!this.enabled)
						result = new Finding();
				}
				break;
			case 2:
				if(r.name.equals("DevelopmentMode")) {
					if(this.enabled)
						result = new Finding();
				}
				break;
			case 0:
				if(r.name.equals("Accessibility")) {
					if(!this.enabled)
						result = new Finding();
				}
				break;
			case 3:
				if(r.name.equals("AttestationError")) {
					if(!this.enabled)
						result = new Finding();
				}
				break;
			case 1:
				if(r.name.equals("AppUsage")) {
					if(!this.enabled)
						result = new Finding();
				}
				break;
		}
		return result;
	}

	@Override
	public List getTargets() {
		return null;
	}

	public void setEnabled(boolean enabled) {
		switch(kind) {
			default:
				this.enabled = enabled;
				break;
			case 5:				
				this.enabled = enabled;
				break;
			case 4:
				this.enabled = enabled;
				break;
			case 2:
				this.enabled = enabled;
				break;
			case 0:
				this.enabled = enabled;
				break;
			case 1:
				this.enabled = enabled;
				break;
		}
	}
}
