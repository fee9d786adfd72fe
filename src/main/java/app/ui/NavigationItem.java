/*
 * Holds the data for one navigation drawer row, which NavigationDrawerAdapter reads field by field
 * to pick a layout and fill it. Each of the three constructors sets up one way of showing an icon:
 * a drawable resource, raw image bytes, or a custom notification view.
 */
package app.ui;

import com.sollator.notification.icon.view.NotificationIcon;

public class NavigationItem
{
    public NotificationIcon customView;
    public String title;
    public int iconRes;
    public boolean header;
    public boolean separator;
    public String subtitle;
    public byte[] imageBytes;
    /**
     * -1 marks a non-member row; any other value makes the drawer adapter use the member layout.
     */
    public long itemTag;
    public int itemId;

    public NavigationItem(String title, String subtitle, int iconId, int drawerType, int
            backgroundId, boolean isHeader, boolean isSeparator, long itemTag, int itemId)
    {
        this.title = title;
        this.iconRes = iconId;
        this.header = isHeader;
        this.separator = isSeparator;
        this.itemTag = itemTag;
        this.subtitle = subtitle;
        this.imageBytes = null;
        this.itemId = itemId;
    }

    public NavigationItem(String title, String subtitle, byte[] imageBytes, int drawerType,
                          boolean isHeader, boolean isSeparator, long itemTag, int itemId)
    {
        this.title = title;
        this.imageBytes = imageBytes;
        this.iconRes = 0;
        this.header = isHeader;
        this.separator = isSeparator;
        this.itemTag = itemTag;
        this.subtitle = subtitle;
        this.itemId = itemId;
    }

    public NavigationItem(String title, NotificationIcon customView, int itemId)
    {
        this.title = title;
        this.customView = customView;
        this.itemId = itemId;
        // Setting -1, together with the default false header and separator flags, makes this a
        // plain item. Its zero iconRes then sends binding to the custom view.
        this.itemTag = -1;
    }
}
