/*
 * Plain mutable record of one connection, filled in field by field by callers and grouped by
 * IpConnectionScanner. The constructor starts it unblocked and sets uid, pid, port and both flag
 * fields to -1 rather than the zero that Java would default to.
 */
package app.blocklist2;

import java.util.List;

/**
 * Class used to record the connections made by the applications
 */
public class ConnectionRecord {
    public String appName;

    public String destination;

    public String ipAddress;

    public int port;

    public String blockReason;

    public boolean blocked;

    public List<String> matchedRules;

    public Long timestamp;

    public int hitCount;

    public int uid;

    public int pid;

    public Integer ruleFlags;

    public Integer previousFlags;

    public ConnectionRecord() {
        this.blocked = false;
        this.ruleFlags = -1;
        this.previousFlags = -1;
        this.uid = -1;
        this.pid = -1;
        this.port = -1;
    }
}
