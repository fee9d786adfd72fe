package telephony;

import android.content.Context;

import app.message.NotificationItem;
import app.report.ReportRecord;

/**
 * Base of the builders that turn a stored report into a notification item.
 */
public abstract class BaseSimInfo {

    /**
     * Reports older than this are outdated.
     */
    public static final long MAX_AGE_MILLIS = 30L * 24 * 60 * 60 * 1000;

    public Object context;
    public Object source;

    public BaseSimInfo(Context context) {
        this.context = context;
    }

    public abstract NotificationItem buildResult(Context context, ReportRecord record, int policyCount);

    /**
     * Whether the report still stands. Only the builders that say so can have a report outdated.
     */
    public boolean isActive(ReportRecord record) {
        return false;
    }

    /**
     * Whether the report's event lies more than MAX_AGE_MILLIS in the past.
     */
    public boolean isOutdated(ReportRecord record) {
        return System.currentTimeMillis() - record.timestamp > MAX_AGE_MILLIS;
    }

    public String getStringRes(int resId) {
        return ((Context) context).getString(resId);
    }

    public String getFormattedString(int resId, Object... args) {
        return ((Context) context).getString(resId, args);
    }
}
