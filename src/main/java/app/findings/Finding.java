package app.findings;

import java.util.List;

/**
 * What a check found against a rule. flags 1 means nothing was found; the network checks set
 * other bits (2 a blocked IP, 4 a privacy leak...) and the other checks leave it 0.
 */
public class Finding {
    public int flags;
    public List<String> targets;
}
