package app.blocking;

/**
 * What holds the active rules for the scans (the RuleManager).
 */
public interface ScanHost {
}
