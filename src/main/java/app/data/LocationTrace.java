package app.data;

/**
 * A Location row. type is null for a Type text that names none of the trace types.
 */
public class LocationTrace {

    public enum TraceType {
        EMERGENCY, REACH, LEAVE
    }

    public long deviceId;
    public TraceType type;
    public double latitude;
    public double longitude;
    public String locationTime;
    public double accuracy;
    public Long waypointId;
}
