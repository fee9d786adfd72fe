package holder;

/**
 * One SystemNotification row: the notification's resource id, its info text and the rule that
 * raised it.
 */
public class CacheHolder {
    public String resourceId;
    public Long ruleId;
    public String info;
}
