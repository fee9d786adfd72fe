package app.ui;

/**
 * Class used to represent a single entry in the <code>BlockWebAdapter</code>.
 * This class is pretty much a struct-like object, because is to be used as a type-based
 * data payload.
 * <p>
 * This entry type stores a bundle of data that will be used to populate an instance
 * of the adapter's view holder. It has to enough data to be able to identify
 * the type of view holder needed to represent this entry, type of data it has,
 * and if it is checked or not.
 */
public class BlockWebItem {
    /** Type of entry, converted to a view type by the adapter */
    public int type;
    /** Text entry for web content */
    public String text;
    /** State of the entry */
    public boolean checked = false;
}
