/*
 * Per-app summary filled by BlockedAppsCheck and handed to AppInstallRule.
 */
package app.apps;

public class ScanResult2 {
    public String packageName;
    public String permissions;
    public int severity;
    public Boolean system;
    public Boolean malicious;
    public String installTime;
}
