package com.google.firebase.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.galdalia.security.R;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import app.data.Profile;
import app.lock.JsonUtils;
import app.message.NotificationItem;
import app.notification.type.ItemType;
import app.telemetry.NetworkSnapshot;
import app.util.DeviceUtils;

import org.json.JSONArray;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The app's own static helpers (not Firebase), kept in the package their callers use.
 */
public class AppHelpers {

    /** A placeholder for the YouTube developer key, used when no key is given. */
    public static final String YOUTUBE_DEVELOPER_KEY = "youtube-developer-key";

    /** The network the device was last seen on, null before the first look or without one. */
    public static NetworkSnapshot lastNetwork;

    /** The list as a JSON array of strings, e.g. ["a.com","b.com"]. */
    public static String toJsonArray(List<String> items) {
        return new JSONArray(items).toString();
    }

    /** The map zoom level at which a circle of radiusMeters fills the map's width. */
    public static float zoomForRadius(int radiusMeters) {
        double scale = (radiusMeters + radiusMeters / 2.0) / 500.0;
        return (float) (16 - Math.log(scale) / Math.log(2));
    }

    /** Two BSSIDs or MAC addresses are the same, whatever their case. */
    public static boolean sameHardwareAddress(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** A silent section header row titled with the string titleRes. */
    public static NotificationItem newSectionHeader(Context context, int titleRes) {
        NotificationItem item = new NotificationItem();
        item.styledTitle = new SpannableString(context.getString(titleRes));
        item.silent = true;
        item.itemType = ItemType.SECTION;
        return item;
    }

    /** The YouTube developer key: key when one is given, else the app's own. */
    public static String youtubeKeyOrDefault(String key) {
        return key == null || key.isEmpty() ? YOUTUBE_DEVELOPER_KEY : key;
    }

    /** A block schedule's summary for its row: the time range, then the weekdays unless it repeats on all. */
    public static String scheduleSummary(Context context, Profile schedule) {
        String pattern = DeviceUtils.getTimeFormatPattern(context);
        StringBuilder summary = new StringBuilder(DeviceUtils.formatDateUtc(schedule.fromTime, pattern))
                .append(" - ").append(DeviceUtils.formatDateUtc(schedule.thruTime, pattern));
        if (!schedule.repeatsAllDays()) {
            String[] names = new DateFormatSymbols().getShortWeekdays();
            int[] week = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                    Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
            for (int day : week) {
                if (JsonUtils.isDaySet(schedule, day)) {
                    summary.append(", ").append(names[day]);
                }
            }
        }
        return summary.toString();
    }

    /**
     * The more severe of two severity levels ("high" over "medium" over "low" over anything else);
     * first when they rank the same.
     */
    public static String moreSevere(String first, String second) {
        List<String> levels = Arrays.asList("low", "medium", "high");
        return levels.indexOf(second) > levels.indexOf(first) ? second : first;
    }

    /** A circle of radiusMeters around center, drawn in the app's colour over a light fill of it. */
    public static CircleOptions circleAround(Context context, int radiusMeters, LatLng center) {
        int color = ContextCompat.getColor(context, R.color.colorPrimary);
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, context.getResources().getDisplayMetrics());
        return new CircleOptions().center(center).radius(radiusMeters).strokeColor(color)
                .fillColor(ColorUtils.setAlphaComponent(color, 0x40)).strokeWidth(width);
    }

    /** A new map fragment. */
    public static SupportMapFragment newMapFragment() {
        return SupportMapFragment.newInstance();
    }

    /** The status bar's height in pixels. */
    public static int statusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /** The type is the blocked-web-categories one (not the blocked-domains one). */
    public static boolean isWebCategoryType(String type) {
        return "BlockedWebCategories".equals(type);
    }

    /** A managed-config value that turns a screen off: "false" or "0". */
    public static boolean disablesScreen(String value) {
        return "false".equalsIgnoreCase(value) || "0".equals(value);
    }
}
