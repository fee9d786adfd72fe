/*
 * List item with a title and either an icon resource id or raw icon bytes; each constructor fills
 * only one of the two.
 */
package app.ui;

public class IconItem {

    public String title;

    public int iconResId;

    public byte[] iconBytes;


    public IconItem(String title, int iconResId, long id) {
        this.title = title;
        this.iconResId = iconResId;
    }

    public IconItem(String title, byte[] iconBytes, long id) {
        this.title = title;
        this.iconBytes = iconBytes;
    }
}
