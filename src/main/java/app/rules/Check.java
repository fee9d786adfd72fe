package app.rules;

import android.content.Context;

import app.blocking.BlockRule;
import app.findings.Finding;

import java.util.List;

/**
 * A check built from the device's latest data. check() tests it against one configured rule and
 * gives what it found, or null when the rule is kept.
 */
public abstract class Check {

    /** Every check in the code is built with 6. */
    public final int type;

    public Check(int type) {
        this.type = type;
    }

    public abstract Finding check(Context context, BlockRule rule);

    /** What the finding is about (an app, a network...); some checks give null. */
    public abstract List getTargets();
}
