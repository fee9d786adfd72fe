package record;

/**
 * A change queued for the server: the event a notification is about, the user it concerns and
 * its detail text.
 */
public class NotificationRecord {
    public Long userId;
    public Long eventId;
    public String internalInfo;
}
