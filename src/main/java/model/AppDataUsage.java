package model;

import network.ConnectionType;

/**
 * Traffic of one application over one connection type: either a stored snapshot of the counters
 * (an ApplicationDataUsageSnapshot row, id set once stored) or the growth between two snapshots.
 */
public class AppDataUsage {
    public Long id;
    public String appId;
    public ConnectionType connectionType;
    public String startDate;
    public String endDate;
    public String subscriberId;
    public Long rxBytes;
    public Long txBytes;
}
