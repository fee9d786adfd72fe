package app.data;

/**
 * Holder for one ApplicationUse row; the app use screen fills it by column position.
 */
public class Link {
    public long id;
    public long ownerId;
    public String title;
    public String subtitle;
    public String label;
}
