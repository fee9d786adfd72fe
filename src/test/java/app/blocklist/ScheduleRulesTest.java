package app.blocklist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.data.Profile;
import app.lock.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/** A schedule that ends before it starts runs past midnight into the next weekday. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleRulesTest {
    final Profile saturdayNight = new Profile(1001L, 1L, null, "Bedtime", TimeUnit.HOURS.toMillis(20),
            TimeUnit.HOURS.toMillis(8), false, false, false, false, false, true, false, null);

    static long at(int dayOfWeek, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2024, Calendar.JUNE, 1, hour, 0, 0);
        calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        return calendar.getTimeInMillis();
    }

    static String part(JSONObject part) throws Exception {
        return part.getLong("fromTimeOfDay") + "-" + part.getLong("thruTimeOfDay") + " " + part.getString("daysOfTheWeek");
    }

    @Test
    public void itIsActiveOnItsEveningAndTheNextMorning() {
        assertTrue(JsonUtils.isScheduleActive(saturdayNight, at(Calendar.SATURDAY, 21)));
        assertTrue(JsonUtils.isScheduleActive(saturdayNight, at(Calendar.SUNDAY, 7)));
        assertFalse(JsonUtils.isScheduleActive(saturdayNight, at(Calendar.SATURDAY, 7)));
        assertFalse(JsonUtils.isScheduleActive(saturdayNight, at(Calendar.SUNDAY, 21)));
    }

    @Test
    public void itIsSentInTwoPartsTheMorningOnTheNextDay() throws Exception {
        BlockListFragment list = new BlockListFragment();
        list.scheduleMap = new HashMap<>();
        list.scheduleMap.put(1001L, saturdayNight);

        JSONArray parts = new JSONArray(list.buildScheduleJson(Arrays.asList("1001"), true));

        assertEquals("0-28800000 0:0:0:0:0:0:1:", part(parts.getJSONObject(0)));
        assertEquals("72000000-86399000 0:0:0:0:0:1:0:", part(parts.getJSONObject(1)));
    }

    @Test
    public void nightsOnTwoDaysInARowEndOnBothNextMornings() throws Exception {
        BlockListFragment list = new BlockListFragment();
        list.scheduleMap = new HashMap<>();
        list.scheduleMap.put(1002L, new Profile(1002L, 1L, null, "School nights", TimeUnit.HOURS.toMillis(21),
                TimeUnit.HOURS.toMillis(7), true, true, false, false, false, false, false, null));

        JSONArray parts = new JSONArray(list.buildScheduleJson(Arrays.asList("1002"), true));

        assertEquals("0-25200000 0:1:1:0:0:0:0:", part(parts.getJSONObject(0)));
    }
}
