/*
 * Holds one session's start time and duration as display text for ApplicationUseAdapter.
 */
package app.ui;

public class UsageSession {
    public String fromTime;
    public String duration;

    public UsageSession(String fromTime, String duration) {
        this.fromTime=fromTime;
        this.duration=duration;

    }
}
