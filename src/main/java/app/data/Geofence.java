package app.data;

/**
 * A Waypoint row (a place). note holds the address; radius is in meters.
 */
public class Geofence {
    public long id;
    public String name;
    public String note;
    public double latitude;
    public double longitude;
    public int radius;
    public String deletedAt;
}
