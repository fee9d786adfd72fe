/*
 * Plain data holder for one call log row read by CallLogAdapter; the no-argument form leaves every
 * string null and the call type at INCALL.
 */
package app.ui;

import app.data.CallLog;

public class CallLogEntry {
    public CallLog.CallType callType = CallLog.CallType.INCALL;
    public String date;
    public String duration;
    public String name;
    public String number;
    public String startTime;

    public CallLogEntry() {
    }

    public CallLogEntry(String name, String number, CallLog.CallType callType, String date, String startTime, String duration) {
        this.name = name;
        this.number = number;
        this.callType = callType;
        this.date = date;
        this.startTime = startTime;
        this.duration = duration;
    }
}
