package app.data;

/**
 * A pending change to a device's block settings. status is the kind of pending operation.
 */
public class Update {
    public long deviceId;
    public boolean blocked;
    public String blockSchedules;
    public Integer timeLimit;
    public int status;
}
