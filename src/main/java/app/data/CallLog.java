package app.data;

/**
 * Holder for one CallLog row; the call log screen fills it by column position.
 */
public class CallLog {

    public enum CallType {
        INCALL, OUTCALL, MISSED, INVOICE
    }

    public long startTime;
    public long endTime;
    public Long durationSeconds;
    public CallType type;
    public String contactName;
    public String address;
    public long timestamp;
    public String note;
}
