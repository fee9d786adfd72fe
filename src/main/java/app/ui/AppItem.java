/*
 * Holds one app row for ApplicationAdapter: icon, display name, an extra-info line that the
 * adapter hides when it is empty, a last-used time, and the locked, scheduled and selected flags.
 */
package app.ui;

import android.graphics.drawable.Drawable;

public class AppItem {
    public boolean selected = false;
    public Drawable icon = null;
    public long lastUsed;
    public String name;
    public String extraInfo;
    public boolean locked;
    public boolean scheduled;

    public AppItem(Drawable icon, long lastUsed, String name, String extraInfo,
                   String daysInfoInactive, boolean selected, boolean locked, boolean scheduled) {
        this.icon = icon;
        this.lastUsed=lastUsed;
        this.name=name;
        this.extraInfo=extraInfo;
        this.selected=selected;
        this.locked=locked;
        this.scheduled=scheduled;
    }
}
