package app.lock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import app.data.Profile;

/**
 * Helpers for the block-schedule lists stored on devices and applications: a JSON array of
 * objects carrying "blockScheduleId", "[]" meaning blocked at all times.
 */
public class JsonUtils {

    /**
     * The schedule ids of a stored list as strings, e.g. [{"blockScheduleId":5}] gives ["5"]. A
     * null or unreadable list gives an empty one.
     */
    public static List<String> parseStringList(String json) {
        List<String> ids = new ArrayList<>();
        if (json == null) {
            return ids;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                ids.add(array.getJSONObject(i).getString("blockScheduleId"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ids;
    }

    /**
     * True when the schedule blocks at the given time, read on this device's clock. fromTime and
     * thruTime are milliseconds after midnight; a schedule that ends before it starts runs past
     * midnight, so its early part belongs to the weekday before.
     */
    public static boolean isScheduleActive(Profile schedule, long now) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        long timeOfDay = TimeUnit.HOURS.toMillis(calendar.get(Calendar.HOUR_OF_DAY))
                + TimeUnit.MINUTES.toMillis(calendar.get(Calendar.MINUTE))
                + TimeUnit.SECONDS.toMillis(calendar.get(Calendar.SECOND));
        int today = calendar.get(Calendar.DAY_OF_WEEK);
        if (schedule.fromTime <= schedule.thruTime) {
            return isDaySet(schedule, today) && timeOfDay >= schedule.fromTime && timeOfDay <= schedule.thruTime;
        }
        int yesterday = today == Calendar.SUNDAY ? Calendar.SATURDAY : today - 1;
        return (isDaySet(schedule, today) && timeOfDay >= schedule.fromTime)
                || (isDaySet(schedule, yesterday) && timeOfDay <= schedule.thruTime);
    }

    /** The schedule's flag for a Calendar weekday. */
    public static boolean isDaySet(Profile schedule, int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                return schedule.monday;
            case Calendar.TUESDAY:
                return schedule.tuesday;
            case Calendar.WEDNESDAY:
                return schedule.wednesday;
            case Calendar.THURSDAY:
                return schedule.thursday;
            case Calendar.FRIDAY:
                return schedule.friday;
            case Calendar.SATURDAY:
                return schedule.saturday;
            default:
                return schedule.sunday;
        }
    }
}
