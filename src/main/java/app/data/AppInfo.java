package app.data;

/**
 * A pending change to an application's block settings. status is the kind of pending operation.
 */
public class AppInfo {
    public long applicationId;
    public boolean blocked;
    public String blockSchedules;
    public int status;
}
