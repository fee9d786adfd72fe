/*
 * Holds one app's usage for ApplicationUseAdapter: label, icon, total and last-used times, the
 * sessions for its detail rows, and an expanded flag that shows or hides them.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import java.util.List;

public class AppUsage implements Comparable {
    public boolean expanded = false;
    public String name;
    public List<UsageSession> sessions = null;
    public String label;
    public long totalTime;
    public long lastUsed;
    public Drawable icon = null;

    /**
     * Sorts by totalTime in descending order. Comparing 500 against 200 returns -1, so the larger
     * total comes first. A non-AppUsage argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        AppUsage other = (AppUsage) o;

        if (totalTime > other.totalTime) {
            return -1;
        } else if (totalTime < other.totalTime) {
            return 1;
        } else {
            return 0;
        }

    }

    public AppUsage(String name, long totalTime, List<UsageSession> sessions, String label,
                    long lastUsed, Drawable icon) {
        this.name=name;
        this.sessions=sessions;
        this.label=label;
        this.totalTime=totalTime;
        this.lastUsed=lastUsed;
        this.icon=icon;
    }
}
