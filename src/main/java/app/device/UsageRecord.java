/*
 * Mutable holder for one interface's received and sent byte counts, activity flag, label, ratio
 * and slot.
 */
package app.device;

public class UsageRecord {
    public String iface;
    public Long rxBytes;
    public Long txBytes;
    public Boolean active;
    public String label;
    public Float ratio;
    public Integer slot;
}
