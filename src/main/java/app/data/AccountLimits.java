package app.data;

/**
 * The limits of the account's plan. Every limit starts at zero and every permission at false, so
 * an account without a stored plan gets none of the paid features.
 */
public class AccountLimits {
    public int appUsageLimit;
    public int callLogLimit;
    public int webActivityLimit;
    public int count;
    public int historyDays;
    public int maxApplications;
    public String orderJson;
    public boolean webFilterDisabled;
    public boolean wipeAllowed;
}
