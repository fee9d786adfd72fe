package app.report;

import org.json.JSONObject;

/**
 * A Notification row. type is its Type, severity its Severity, category its Category and payload
 * its Info JSON; pinned, read and archived are its Pinned, Read and Archived flags. userId comes
 * from the Info JSON.
 */
public class ReportRecord {
    public long id;
    public Long deviceId;
    public Long referenceId;
    public String type;
    public long timestamp;
    public String severity;
    public String message;
    public String category;
    public JSONObject payload;
    public boolean archived;
    public boolean read;
    public boolean pinned;
    public Long userId;
}
