package app.notification.type;

/**
 * The kind of a notification list row; value is its RecyclerView view type.
 */
public enum ItemType {
    SIMPLE(0),
    IMAGE(1),
    SECTION(2);

    public final int value;

    ItemType(int value) {
        this.value = value;
    }
}
