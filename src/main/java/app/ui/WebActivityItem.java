/*
 * Holds one visited page for WebActivityAdapter: title, domain, URL, display time, favicon and
 * whether access was blocked. The no-argument constructor leaves every string and the icon null
 * and blocked false.
 */
package app.ui;

import android.graphics.drawable.Drawable;

public class WebActivityItem {
    public String title;
    public String domain;
    public String time;
    public String url;
    public Drawable icon = null;
    public boolean blocked;

    public WebActivityItem() {

    }

    public WebActivityItem(String title, String domain, String url, String time,
                           Drawable icon, boolean blocked) {
        this.title=title;
        this.domain=domain;
        this.time=time;
        this.icon=icon;
        this.url=url;
        this.blocked=blocked;
    }
}
