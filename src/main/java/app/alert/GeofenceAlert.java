/*
 * Builds NotificationItems for two kinds of record, chosen by the type fixed at construction. Type
 * 0 reads a key and value pair from record.payload and turns it into a title naming the member
 * whose device sent the record, for example the location-enabled text. Any other type loads a
 * LocationTrace by record.referenceId through DataStore and builds an emergency item with a map
 * action or a reach or leave item that names a geofence zone. When the trace or its zone is gone,
 * the stored notification is deleted and null is returned, so callers must expect null. The
 * database is opened and closed around the lookup.
 */
package app.alert;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.galdalia.security.R;

import app.action.MapLocationAction;
import app.data.Geofence;
import app.data.LocationTrace;
import app.data.Member;
import app.db.DataStore;
import app.notification.type.ItemType;
import app.message.NotificationItem;
import app.report.ReportRecord;
import app.util.DeviceUtils;

import telephony.BaseSimInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For type 0 this builds items for device setting changes read from record.payload. Any other type
 * builds items for a location trace looked up by record.referenceId.
 */
public class GeofenceAlert extends BaseSimInfo {

    /**
     * 0 selects the payload branch of buildResult, and every other value selects the location
     * branch.
     */
    public final int type;

    public GeofenceAlert(Context context, int type) {
        super(context);
        this.type = type;
    }

    @Override
    public NotificationItem buildResult(Context context, ReportRecord record, int policyCount) {
        // title and memberId stay null when data is null, a key is absent, or key matches none of
        // the four names. The item is built anyway.
        String title = null;
        NotificationItem result;
        JSONObject data = null;
        String memberId = null;
        ItemType itemType = ItemType.SIMPLE;

        switch (type) {
            case 0:
                data = record.payload;
                if (data != null) {

                    try {
                        // The member is looked up before the keys are read and its name fills each
                        // title.
                        Member member = DataStore.getMemberByDeviceId(record.deviceId, context);
                        String key = data.getString("key");
                        String value = data.getString("value");
                        // Keys match ignoring case. Any value other than Enabled, in any case,
                        // counts as disabled, so "Off" or "Unknown" gives the disabled text.
                        if (key.equalsIgnoreCase("AppUsage")) {
                            if (value.equalsIgnoreCase("Enabled")) {
                                title = context.getResources().getString(R.string.child_app_usage_access_enabled, member.name);
                            } else {
                                title = context.getResources().getString(R.string.child_app_usage_access_disabled, member.name);
                            }
                        } else if (key.equalsIgnoreCase("Accessibility")) {
                            if (value.equalsIgnoreCase("Enabled")) {
                                title = context.getResources().getString(R.string.child_accessibility_enabled, member.name);
                            } else {
                                title = context.getResources().getString(R.string.child_accessibility_disabled, member.name);
                            }
                        } else if (key.equalsIgnoreCase("SafariContentBlocker")) {
                            if (value.equalsIgnoreCase("Enabled")) {
                                title = context.getResources().getString(R.string.child_content_blocker_enabled, member.name);
                            } else {
                                title = context.getResources().getString(R.string.child_content_blocker_disabled, member.name);
                            }
                        } else if (key.equalsIgnoreCase("LocationMode")) {
                            if (value.equalsIgnoreCase("Enabled")) {
                                title = context.getResources().getString(R.string.child_location_enabled, member.name);
                            } else {
                                title = context.getResources().getString(R.string.child_location_disabled, member.name);
                            }
                        }
                        // memberId comes from the member found by deviceId, not from the record.
                        memberId = String.valueOf(member.id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String tag = DeviceUtils.formatTimestampRelative(context, record.timestamp);
                // Only title, tag, device and member ids are filled, no action is attached and the
                // item type is always SIMPLE.
                result = new NotificationItem(record.id, title, null, tag, record.deviceId, memberId, null, ItemType.SIMPLE);
                break;
            default:
                // Starts as null so the method returns null when the trace is missing, its zone is
                // missing, or its type is neither EMERGENCY, REACH nor LEAVE.
                result = null;
                long locationId = record.referenceId;
                DataStore.openDatabase(context);
                // Looks up the single Location row whose Id equals referenceId and only the first
                // row is read. The cursor is closed before the database so the cursor is not left
                // open on a closed database.
                Cursor cursor = DataStore.database.query("Location",
                        DataStore.locationColumns, "Id = ?", new String[]{String.valueOf(locationId)}, null, null, null);
                LocationTrace location = null;
                if (cursor.moveToFirst()) {
                    location = DataStore.cursorToLocation(cursor);
                }
                cursor.close();
                DataStore.closeDatabase();
                if (location == null) {
                    // With no matching trace the stored notification is removed as well as
                    // returning null.
                    DataStore.deleteNotification(context, record.id);
                } else {
                    Member member = DataStore.getMemberByDeviceId(record.deviceId, context);
                    memberId = String.valueOf(member.id);
                    String relativeTime = DeviceUtils.formatTimestampRelative(context, record.timestamp);
                    if (location.type == LocationTrace.TraceType.EMERGENCY) {
                        // The same geo URI is stored on the item and handed to MapLocationAction.
                        Uri uri = buildLocationUri(location.latitude, location.longitude);
                        SpannableString styledTitle = buildEmergencyLink(context, member.name, location);
                        result = new NotificationItem(record.id, styledTitle, null, relativeTime, record.deviceId, memberId, null, itemType, uri);
                        result.action = new MapLocationAction(context, uri);
                    } else if (location.type == LocationTrace.TraceType.REACH || location.type == LocationTrace.TraceType.LEAVE) {
                        String text;
                        Geofence zone = findZone(context, location);
                        if (zone == null) {
                            // A missing or soft-deleted zone also removes the notification.
                            DataStore.deleteNotification(context, record.id);
                        } else {
                            if (location.type == LocationTrace.TraceType.REACH) {
                                // The third format argument is always the empty string.
                                text = context.getString(R.string.notification_reached, member.name, zone.name, "");
                            } else {
                                text = context.getString(R.string.notification_left, member.name, zone.name, "");
                            }
                            result = new NotificationItem(record.id, text, null, relativeTime, record.deviceId, memberId, null, itemType);
                        }
                    }
                }
                break;
        }
        return result;
    }

    public SpannableString buildEmergencyLink(Context context, String user, LocationTrace location) {
        // Latitude and longitude are passed as format arguments, so their look depends on the
        // resource text.
        String text = context.getString(R.string.notification_emergency_link, user, location.latitude, location.longitude);
        // the highlighted part starts two characters after the '!'
        int start = text.indexOf('!') + 2;
        SpannableString result = new SpannableString(text);
        int color = context.getResources().getColor(R.color.colorAccent);
        result.setSpan(new ForegroundColorSpan(color), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new UnderlineSpan(), start, text.length(), 0);
        return result;
    }

    public Uri buildLocationUri(double latitude, double longitude) {
        String label = "Label+Name";
        // For latitude 1.5 and longitude 2.5 this gives geo:1.5,2.5?q=1.5,2.5(Label+Name), so the
        // point is queried with a label.
        return Uri.parse("geo:" + latitude + "," + longitude + "?q=" +
                latitude + "," + longitude + "(" + label + ")");
    }

    public Geofence findZone(Context context, LocationTrace location) {
        // Only REACH and LEAVE traces reach this, and a trace with no waypoint id has no zone.
        Long waypointId = location.waypointId;
        if (waypointId == null) {
            return null;
        }
        Geofence result = DataStore.getWaypoint(context, waypointId);
        // zones with deletedAt set are not used
        return result != null && result.deletedAt == null ? result : null;
    }

}
