/*
 * Shows one device's location on a Google map, either as the latest fix or as a per-day history
 * stepped through with a seek bar. onResume adds a fresh map fragment. Once the map is ready it is
 * kept in mapController, the latest fix is drawn and syncReceiver is registered; onPause removes
 * the fragment and the receiver again. In history mode startHistoryLoad runs HistoryLoadTask,
 * whose background loadHistoryMarkers groups the day's stored rows into numbered stops and transit
 * points. onPostExecute adds one marker per entry, and the slider trims or extends that list.
 */
package app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.cache.BitmapCache;
import app.cache.BitmapValue;
import com.google.android.gms.maps.CameraUpdateFactory;
import app.collection.SizedLruMap;
import androidx.core.content.ContextCompat;
import app.data.DeviceConfiguration;
import app.data.LocationTrace;
import app.data.Member;
import app.db.DataStore;
import app.dbutil.ResultLists;
import app.device.SessionState;
import app.device.UsageRecord;
import app.device2.SyncHelper;
import app.geo.GeoUtils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;
import androidx.core.content.res.ResourcesCompat;
import app.text.TextFormatter;
import app.time.NetworkTimeSync;
import app.util.AnalyticsLogger;
import app.util.AppPreferences;
import app.util.DeviceUtils;
import app.util.ReverseGeocodeTask;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sollator.ui.HistoryNavigation;
import com.makeramen.roundedimageview.RoundedImageView;
import com.galdalia.security.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ChildLocationFragment extends NestingFragment implements ReverseGeocodeTask.AddressLookupListener, HistoryNavigation.HistoryListener {

    /**
     * 24 hours, 86,400,000 ms. updateLocationWarning shows the stale-report warning when the last
     * stored fix is older than network time minus this span.
     */
    public static final long DAY_MILLIS = TimeUnit.HOURS.toMillis(24);
    public Context context;
    /**
     * Read from the "extra_device_id" argument in onCreate and left at 0 when no arguments are
     * set. Every DataStore lookup in this class is keyed by it.
     */
    public long deviceId;
    public FloatingActionButton fab;
    public View mapView;
    /**
     * Null until onMapReady runs. refreshLocation, startHistoryLoad and updateMarkerPadding check
     * it before touching the map. The slider and HistoryLoadTask use it directly, since they only
     * act after a history load was started while a map was present.
     */
    public GoogleMap mapController;
    public Activity activity;
    /**
     * Marker of the latest fix in the latest-location view. clearMarkers removes it from the map
     * before refreshLocation draws a new one.
     */
    public Marker currentMarker;
    /**
     * The single tracked accuracy circle. Code that replaces it removes the old one first, so no
     * circle is left on the map without a reference.
     */
    public Circle highlightMarker;
    /**
     * True from startHistoryLoad until resetToLatestView. refreshLocation, the fab click and the
     * slider branch on it, and updateLocationWarning skips the accuracy warning while it holds.
     */
    public boolean historyMode = false;
    public HistoryNavigation historyNavigation;
    public BitmapCache<String, BitmapValue> bitmapCache;
    public TextView timestampView;
    public TextView idView;
    public TextView batteryText;
    public ImageView batteryIcon;
    public ImageView locationIcon;
    /**
     * Set when no stored fix exists and the map was hidden. It lets refreshLocation restore the
     * layouts only on the first call that finds a fix again.
     */
    public boolean noLocation = false;
    /**
     * True for a fix accuracy of 300 or more; set by refreshLocation and by onPostExecute.
     */
    public boolean poorAccuracy = false;
    public HistoryLoadTask historyLoadTask;
    public SeekBar seekBar;
    public LinearLayout loadingLayout;
    public TextView historyTimeView;
    public LinearLayout batteryLayout;
    /**
     * Address text for the latest-location view. It survives view recreation and is shown again in
     * onCreateView. refreshLocation drops it when a different last-location object arrives, which
     * starts a new lookup.
     */
    public String cachedAddress = null;
    public TextView addressView;
    public ReverseGeocodeTask geocodeTask;
    /**
     * Entries of the loaded day in time order. The slider position selects an index into this
     * list, and HistoryEntry.dayIndex records which header the entries were loaded for.
     */
    public List<HistoryEntry> historyEntries;
    /**
     * Map markers for the loaded day. The slider keeps this list a prefix of historyEntries, so
     * markers.get(k) is drawn from entry k and its last element is the entry currently selected.
     */
    public List<Marker> markers;
    public AppCompatButton historyButton;
    public LinearLayout addressDetailLayout;
    public RelativeLayout historyIndexLayout;
    public String deviceName = null;
    public LinearLayout disabledLayout;
    public LinearLayout noLocationLayout;
    public LinearLayout bottomContainer;
    public LinearLayout historyTopLayout;
    public RelativeLayout mapLayout;
    /**
     * Cleared for devices whose carrier is "iOS". In that case any LocationMode value other than
     * "Always" also shows the location warning.
     */
    public boolean allowAlwaysLocation = true;
    public LinearLayout disabledBottomLayout;
    public LinearLayout enabledLayout;
    /**
     * Platform segment of the FAQ link, lower-cased when the link is built. It holds "ios" or the
     * device source, and stays empty if no device row exists.
     */
    public String faqPlatform = "";
    public TextView disabledText;
    public TextView warningLinkText;
    public ImageView lastLocationIcon;
    /**
     * Last fix drawn in the latest view. refreshLocation compares it with each new lookup by
     * object identity, not by coordinates.
     */
    public LocationTrace lastLocation;

    /**
     * Handler to avoid indefinite spinner
     */
    public final Handler handler = new Handler();

    @Override
    public String getFragmentTag() {
        return "ChildLocationFragment";
    }

    /**
     * Posted 5000 ms after a refresh tap starts the spinner. Each tap removes any earlier post
     * first, so only the latest tap's timer stops the spinner.
     */
    public final Runnable resetFabRunnable = new Runnable() {
        @Override
        public void run() {
            stopFabSpinner();
        }
    };

    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Initial sync and location sync both redraw through refreshLocation. Configuration
            // sync only re-evaluates warnings, member sync drops the cached member bitmap before
            // redrawing, and battery sync only updates the battery row. Any other action is
            // ignored.
            if (!intent.getAction().equals("initial_sync_done") && !intent.getAction().equals("location_synchronized")) {
                if (intent.getAction().equals("device_configuration_synchronized")) {
                    updateLocationWarning();
                } else if (intent.getAction().equals("member_synchronized")) {
                    // Without this removal, createMemberMarkerBitmap would keep returning the
                    // bitmap rendered from the old member data.
                    clearMemberMarkerCache(ChildLocationFragment.this);
                    refreshLocation();
                } else if (intent.getAction().equals("battery_usage_synchronized")) {
                    updateBatteryStatus();
                }
            } else {
                refreshLocation();
            }
        }
    };

    /**
     * Removes the member bitmap directly from the LRU map's backing map while holding the map's
     * lock.
     */
    public static void clearMemberMarkerCache(ChildLocationFragment fragment) {
        SizedLruMap lruMap = fragment.bitmapCache.cache;
        synchronized (lruMap) {
            Object removed = lruMap.map.remove("member_marker_bitmap_cache_key");
            if (removed != null) {
                // The running size total is reduced by the removed entry's own sizeOf, so it stays
                // equal to the sum over the remaining entries. A missing key removes nothing and
                // leaves the total unchanged.
                lruMap.size -= lruMap.sizeOf("member_marker_bitmap_cache_key", removed);
            }
        }
    }

    /**
     * Adds the circle built by AppHelpers.circleAround around latLng. Callers pass the entry
     * accuracy truncated to an int, e.g. 35.8 becomes 35.
     */
    public static Circle addHighlightCircle(ChildLocationFragment fragment, GoogleMap gmapWrapper, int accuracy, LatLng latLng) {
        return gmapWrapper.addCircle(com.google.firebase.messaging.AppHelpers.circleAround(fragment.context, accuracy, latLng));
    }

    /**
     * Frames the camera on the history markers, or on the device's last stored fix when there are
     * no markers. In both cases it animates only while the fragment is added, with 20 dp padding
     * over 700 ms.
     */
    public static void fitMapToHistory(ChildLocationFragment fragment, boolean showFullHistory) {
        LatLngBounds bounds;
        if (fragment.markers != null && fragment.markers.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The whole-day zoom includes every marker position, except that the final marker is
            // replaced by four points pushed out by its accuracy so its whole circle fits. This
            // reads historyEntries with marker indices and relies on the slider keeping both lists
            // aligned.
            if (showFullHistory) {
                for (int i = 0; i < fragment.markers.size(); i++) {
                    Marker marker = fragment.markers.get(i);
                    // The four points come from GeoUtils.offset at bearings 0, 90, 180 and 270,
                    // with the last entry's accuracy as the distance.
                    if (i == fragment.markers.size() - 1) {
                        LatLng coordinate = marker.getPosition();
                        double lastCircleRadius = fragment.historyEntries.get(i).accuracy;
                        List<LatLng> points = new ArrayList<>();
                        points.add(GeoUtils.offset(coordinate, lastCircleRadius, 0));
                        points.add(GeoUtils.offset(coordinate, lastCircleRadius, 90));
                        points.add(GeoUtils.offset(coordinate, lastCircleRadius, 180));
                        points.add(GeoUtils.offset(coordinate, lastCircleRadius, 270));
                        for (LatLng point : points) {
                            builder.include(point);
                        }
                    } else {
                        builder.include(marker.getPosition());
                    }
                }
                bounds = builder.build();
                // Top map padding grows to 64 dp for the day view. The single-entry branches set
                // it back to 16 dp.
                fragment.updateMarkerPadding(true);
            } else {
                // The single-entry zoom frames only the last shown marker, using
                // GeoUtils.boundsAround with that entry's accuracy.
                Marker lastMarker = fragment.markers.get(fragment.markers.size() - 1);
                double radius = fragment.historyEntries.get(fragment.markers.size() - 1).accuracy;
                bounds = GeoUtils.boundsAround(lastMarker.getPosition(), radius);
                fragment.updateMarkerPadding(false);
            }
            if (fragment.isAdded()) {
                // 20 dp converted to pixels, e.g. 40 px at a display density of 2.0.
                // animateToBounds truncates it to an int.
                float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, fragment.getResources().getDisplayMetrics());
                fragment.animateToBounds(bounds, padding, 700);
            }
        } else {
            LocationTrace lastLocation = DataStore.getLastLocation(fragment.context, fragment.deviceId);
            LatLng latLng = new LatLng(lastLocation.latitude, lastLocation.longitude);
            // A one-point bounds has zero spread, so animateToBounds widens it to 0.0019 degrees
            // around the point before animating.
            bounds = new LatLngBounds.Builder().include(latLng).build();
            if (fragment.isAdded()) {
                float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, fragment.getResources().getDisplayMetrics());
                fragment.updateMarkerPadding(false);
                fragment.animateToBounds(bounds, padding, 700);
            }
        }
    }

    /**
     * Builds the HistoryEntry list for one local calendar date and runs on the load task's
     * background thread. Two or more rows are grouped into stops and transit points, and a single
     * row becomes one stop numbered 1. No rows give an empty list.
     */
    public static List loadHistoryMarkers(ChildLocationFragment fragment, String date, int dayIndex) {
        List<HistoryEntry> historyEntries = new ArrayList<>();
        List<LocationTrace> locations = ResultLists.openAndCreate(fragment.context);
        // Rows are matched by device and by the local date of LocationTime, and read oldest first.
        // The grouping below compares each row with the one after it, so it depends on this order.
        Cursor cursor = DataStore.database.query("Location", DataStore.locationColumns, "DeviceId = ? AND date(LocationTime, 'localtime') = ?",
                new String[]{String.valueOf(fragment.deviceId), date}, null, null, "LocationTime ASC");
        while (cursor.moveToNext()) {
            locations.add(DataStore.cursorToLocation(cursor));
        }
        cursor.close();
        DataStore.closeDatabase();
        if (locations.size() > 1) {
            MarkerOptions marker;

            String firstTimestamp = locations.get(0).locationTime;
            List<LocationTrace> earlierLocations = ResultLists.openAndCreate(fragment.context);
            // Fetches at most one row: the newest row of the same device strictly before the day's
            // first timestamp.
            Cursor earlierCursor = DataStore.database.query("Location", DataStore.locationColumns, "LocationTime < ? AND DeviceId = ?",
                    new String[]{firstTimestamp, String.valueOf(locations.get(0).deviceId)}, null, null, "LocationTime DESC", String.valueOf(1));
            while (earlierCursor.moveToNext()) {
                earlierLocations.add(DataStore.cursorToLocation(earlierCursor));
            }
            earlierCursor.close();
            DataStore.closeDatabase();
            LocationTrace previousLocation = earlierLocations.size() > 0 ? earlierLocations.get(0) : null;
            int visitCounter = 0;
            int clusterEnd;
            // Each pass handles one group that starts at row i, and the next pass resumes after
            // clusterEnd. The loop stops before the last row, which is only read as the next row
            // or as the end time of the group before it.
            for (int i = 0; i < locations.size() - 1; i = clusterEnd + 1) {
                int count = 0;
                double latSum = 0;
                double lonSum = 0;
                double radiusSum = 0;
                if (i < locations.size() - 1) {
                    boolean startNewGroup = true;
                    LocationTrace baseLocation = null;
                    int outsideRadiusCount = 0;
                    /** Index of last coordinate included in the stop cluster **/
                    int stopIndex = i;
                    boolean keepClustering;
                    // Each step looks at row stopIndex and the row after it. It measures the time
                    // gap between them and the distance of the next row from baseLocation, the
                    // group's first row.
                    do {
                        LocationTrace firstLocation = locations.get(stopIndex);
                        LocationTrace secondLocation = locations.get(stopIndex + 1);
                        if (startNewGroup) {
                            baseLocation = firstLocation;
                            startNewGroup = false;
                        }
                        String currentTimestamp = firstLocation.locationTime;
                        String nextTimestamp = secondLocation.locationTime;
                        long earlierStamp = DeviceUtils.parseTimestamp(currentTimestamp);
                        long nextStamp = DeviceUtils.parseTimestamp(nextTimestamp);
                        long timeDiff = Math.abs(earlierStamp - nextStamp);
                        // 10 * 60 * 1000 = 600,000 ms. A gap of exactly ten minutes counts as
                        // long.
                        boolean withinTenMinutes = timeDiff < 10 * 60 * 1000;
                        /**
                         * should start new stop
                         */
                        float[] results = new float[2];
                        Location.distanceBetween(baseLocation.latitude, baseLocation.longitude, secondLocation.latitude, secondLocation.longitude, results);
                        boolean startNewStop = !withinTenMinutes;
                        // A stay opens only when the first gap is at least ten minutes and the
                        // next row lies under 200 m from the base. Once a stay is open, each row
                        // followed by a long gap is added to the sums.
                        if (count == 0) {
                            startNewStop = !withinTenMinutes && results[0] < 200;
                        }
                        if (startNewStop) {
                            count++;
                            latSum += firstLocation.latitude;
                            lonSum += firstLocation.longitude;
                            radiusSum += firstLocation.accuracy;
                            outsideRadiusCount = 0;

                        } else if (count > 0 && results[0] < 200 && stopIndex + 1 < locations.size() - 1) {
                            // Rows within 200 m that are followed by a short gap are counted. A
                            // later long gap resets the count, so only a trailing run of such rows
                            // is left outside the group.
                            outsideRadiusCount += 1;
                        }

                        // Grouping continues while a stay is open, the next row is under 200 m
                        // from the base, and at least one more row follows it. Stopping there
                        // keeps stopIndex + 1 inside the list.
                        if (!(count > 0 && results[0] < 200 && stopIndex + 1 < locations.size() - 1)) {
                            keepClustering = false;

                        } else {
                            keepClustering = true;
                            ++stopIndex;
                        }
                    }
                    while (keepClustering);
                    // Example with rows at 8:00, 8:30, 8:35 and 9:00, all within 200 m. Row 0
                    // opens a stay with its 30-minute gap, and row 1 is counted as a short-gap
                    // row. Row 2 is added for its 25-minute gap and resets that count. The loop
                    // ends at stopIndex 2, so clusterEnd is 2 and the group averages rows 0 and 2.
                    clusterEnd = stopIndex - outsideRadiusCount;

                    // With count 0 these divisions give NaN. That case reaches the stop branch
                    // only when i is 0 or the second-to-last index, and the replacements below
                    // overwrite all three values on both paths.
                    latSum /= (double) count;
                    lonSum /= (double) count;
                    radiusSum /= (double) count;
                } else {
                    clusterEnd = i;
                }
                // A row that opened no stay becomes a transit entry only in the middle of the day.
                // At the first and second-to-last index it falls through to the stop branch, so
                // the day's first entry is a numbered visit.
                boolean shouldEmitSegment = count == 0;
                if (shouldEmitSegment && i != 0 && i != locations.size() - 2) {
                    String timestampStart = locations.get(clusterEnd).locationTime;
                    String timestampEnd = locations.get(clusterEnd + 1).locationTime;
                    marker = new MarkerOptions().position(new LatLng(locations.get(clusterEnd).latitude, locations.get(clusterEnd).longitude));
                    marker.icon(BitmapDescriptorFactory.fromBitmap(fragment.createSmallMarkerBitmap()));
                    // Transit entries carry visitCount -1 and span from this row's time to the
                    // next row's time.
                    historyEntries.add(fragment.new HistoryEntry(marker, null, false, -1, timestampStart, timestampEnd, (locations.get(clusterEnd).latitude), (locations.get(clusterEnd).longitude), (locations.get(clusterEnd).accuracy), dayIndex));
                } else {
                    // Stops are numbered 1, 2, 3 in order. The number is used both as the big
                    // marker label and as the id shown by the slider.
                    visitCounter++;
                    String startTime;

                    // The group ends at the timestamp of the row after clusterEnd.
                    String endTime = locations.get(clusterEnd + 1).locationTime;
                    // The first visit is stretched back to the start of the date. Its end becomes
                    // one minute before the clusterEnd row, and the transit entry added below
                    // starts at that row.
                    if (i == 0) {
                        // start of the day:
                        Locale english = Locale.ENGLISH;
                        // The header date is parsed as midnight in the default time zone. On a
                        // parse failure millisecondsStart stays 0.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", english);
                        long millisecondsStart = 0;
                        try {
                            millisecondsStart = dateFormat.parse(date).getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        long endMilliseconds = DeviceUtils.parseLocalDateTime(locations.get(clusterEnd).locationTime);
                        // Example: a group ending at a 07:30 row gets an end of 07:29. A group
                        // ending at 00:00:30 would end at 23:59:30 of the day before, so it is
                        // clamped to midnight.
                        long newEndTime = endMilliseconds - 60 * 1000;
                        if (newEndTime < millisecondsStart) {
                            newEndTime = millisecondsStart;
                        }
                        startTime = DeviceUtils.formatDateUtcEnglish(millisecondsStart, DeviceUtils.dateTimePattern);
                        endTime = DeviceUtils.formatDateUtcEnglish(newEndTime, DeviceUtils.dateTimePattern);
                    } else {
                        startTime = locations.get(i).locationTime;
                    }
                    // The first visit is drawn where the previous day ended, or at the day's first
                    // point when there is no earlier row. A group that reaches the second-to-last
                    // point with fewer stays than points is drawn at the day's last point. Both
                    // replace the averages.
                    if (i == 0) {
                        if (previousLocation != null) {
                            latSum = previousLocation.latitude;
                            lonSum = previousLocation.longitude;
                            radiusSum = previousLocation.accuracy;
                        } else {
                            latSum = (locations.get(i).latitude);
                            lonSum = (locations.get(i).longitude);
                            radiusSum = (locations.get(i).accuracy);
                        }
                    } else if (clusterEnd == locations.size() - 2 && i + count <= clusterEnd) {
                        latSum = (locations.get(locations.size() - 1).latitude);
                        lonSum = (locations.get(locations.size() - 1).longitude);
                        radiusSum = (locations.get(locations.size() - 1).accuracy);
                    }
                    // A group that reaches the second-to-last row is the day's last and is drawn
                    // with the member photo. Earlier groups get the numbered big marker.
                    if (clusterEnd == locations.size() - 2) {
                        marker = new MarkerOptions().position(new LatLng(latSum, lonSum));
                        marker.icon(BitmapDescriptorFactory.fromBitmap(fragment.createMemberMarkerBitmap()));
                        historyEntries.add(fragment.new HistoryEntry(marker, null, true, visitCounter, startTime, endTime, latSum, lonSum, radiusSum, dayIndex));
                    } else {
                        marker = new MarkerOptions().position(new LatLng(latSum, lonSum));
                        marker.icon(BitmapDescriptorFactory.fromBitmap(fragment.createBigMarkerBitmap(visitCounter)));
                        historyEntries.add(fragment.new HistoryEntry(marker, null, true, visitCounter, startTime, endTime, latSum, lonSum, radiusSum, dayIndex));
                    }
                    // After the first visit, a transit entry at the clusterEnd row is also added,
                    // covering that row's time until the next row's time.
                    if (i == 0) {
                        marker = new MarkerOptions().position(new LatLng((locations.get(clusterEnd).latitude), (locations.get(clusterEnd).longitude)));
                        marker.icon(BitmapDescriptorFactory.fromBitmap(fragment.createSmallMarkerBitmap()));
                        startTime = locations.get(clusterEnd).locationTime;
                        endTime = locations.get(clusterEnd + 1).locationTime;
                        latSum = locations.get(clusterEnd).latitude;
                        lonSum = locations.get(clusterEnd).longitude;
                        radiusSum = locations.get(clusterEnd).accuracy;
                        historyEntries.add(fragment.new HistoryEntry(marker, null, false, -1, startTime, endTime, latSum, lonSum, radiusSum, dayIndex));
                    }
                }
            }
        } else if (locations.size() > 0) {
            // A lone row becomes visit 1 at that row's position.
            String timestamp = locations.get(0).locationTime;
            long millisecondsAtStartOfEndDay = DeviceUtils.parseLocalDateTime(timestamp);
            long localEndTime = DeviceUtils.parseTimestamp(timestamp);
            // get the day and make it 0
            long days = TimeUnit.MILLISECONDS.toDays(millisecondsAtStartOfEndDay);
            // The local parse is truncated to whole days since the epoch, i.e. days times
            // 86,400,000. The offset between the two parses of the same timestamp is then added to
            // it.
            long daysAsMilliseconds = TimeUnit.DAYS.toMillis(days);
            long millisecondsSince0 = localEndTime - millisecondsAtStartOfEndDay + daysAsMilliseconds;
            String endTimeString = DeviceUtils.formatDateUtcLocalized(millisecondsSince0, DeviceUtils.dateTimePattern);
            MarkerOptions marker = new MarkerOptions().position(new LatLng((locations.get(0).latitude), (locations.get(0).longitude)));
            int visitCounter = 1;
            marker.icon(BitmapDescriptorFactory.fromBitmap(fragment.createBigMarkerBitmap(visitCounter)));
            double latSum = 0;
            double lonSum = 0;
            double radiusSum = 0;
            String startTime = locations.get(0).locationTime;
            latSum = locations.get(0).latitude;
            lonSum = locations.get(0).longitude;
            radiusSum = locations.get(0).accuracy;
            historyEntries.add(fragment.new HistoryEntry(marker, null, true, visitCounter, endTimeString, startTime, latSum, lonSum, radiusSum, dayIndex));
        }
        return historyEntries;
    }

    /**
     * Animates the camera to bounds with the given padding and duration. Bounds narrower than
     * 0.0019 degrees in both latitude and longitude, such as a single point, are first replaced by
     * a square of ±0.0019 degrees around their centre. A wider spread on either axis leaves the
     * bounds as given.
     */
    public final void animateToBounds(LatLngBounds bounds, float padding, int animationTimeMilliSeconds) {
        double latSpread = bounds.northeast.latitude - bounds.southwest.latitude;
        double lonSpread = bounds.northeast.longitude - bounds.southwest.longitude;
        if ((Math.abs(latSpread) < 0.0019) && (Math.abs(lonSpread) < 0.0019)) {
            LatLng southwest = new LatLng(bounds.getCenter().latitude - 0.0019, bounds.getCenter().longitude - 0.0019);
            LatLng northeast = new LatLng(bounds.getCenter().latitude + 0.0019, bounds.getCenter().longitude + 0.0019);
            bounds = new LatLngBounds(southwest, northeast);
        }
        // A detached fragment gets neither an animation nor a retry listener.
        if (!isAdded()) {
            return;
        }
        try {
            // newLatLngBounds with padding throws IllegalStateException when the map view has not
            // been laid out, so this call can fail right after the map fragment is added.
            CameraUpdate insetCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, (int) padding);
            mapController.animateCamera(insetCameraUpdate, animationTimeMilliSeconds, null);
        } catch (IllegalStateException ex) {
            // map has not been laid out yet, so try again later
            if (mapView.getViewTreeObserver().isAlive()) {
                // BoundsLayoutListener retries on the next layout pass and removes itself. If the
                // retry still throws, it hands the fit to BoundsCallback for the next camera-idle
                // event.
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new BoundsLayoutListener(this, bounds, padding, animationTimeMilliSeconds));
            }
        }
    }

    /**
     * Removes the history markers, the latest-view marker and the accuracy circle from the map.
     * The markers list and currentMarker still hold the removed objects; onPostExecute replaces
     * the list right after calling this.
     */
    public final void clearMarkers() {
        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();
            }
        }
        if (currentMarker != null) {
            currentMarker.remove();
        }
        removeHighlightMarker();
    }

    /**
     * Reads the device's first BatteryUsage row. slot is used as the percentage and active (stored
     * as 1 for true) as the charging flag. Without a row the battery area is hidden.
     */
    public final void updateBatteryStatus() {
        DataStore.openDatabase(context);
        SQLiteDatabase database = DataStore.database;
        Cursor cursor = database.query("BatteryUsage", DataStore.batteryUsageColumns, "DeviceId= ? ", new String[]{String.valueOf(deviceId)}, null, null, null);
        UsageRecord usage;
        if (cursor.moveToFirst()) {
            usage = new UsageRecord();
            usage.rxBytes = cursor.getLong(0);
            usage.txBytes = cursor.getLong(1);
            usage.iface = cursor.getString(2);
            usage.label = cursor.getString(3);
            usage.slot = cursor.getInt(4);
            usage.active = cursor.getInt(5) == 1;
            usage.ratio = cursor.getFloat(6);
        } else {
            usage = null;
        }
        cursor.close();
        DataStore.closeDatabase();
        if (usage != null) {
            batteryLayout.setVisibility(View.VISIBLE);
            // Above 90 shows the full icon in the ok colour. 66 to 90 shows the 75 icon, 41 to 65
            // the 50 icon and 16 to 40 the 25 icon, all in grey. 15 or less shows the empty icon
            // in the warning colour; e.g. 66 shows the 75 icon.
            int level = usage.slot;
            boolean isCharging = usage.active;
            int iconResource = R.drawable.battery_discharging_100;
            if (level > 90) {
                iconResource = isCharging ? R.drawable.battery_charging_100 : R.drawable.battery_discharging_100;
                batteryIcon.setColorFilter(ContextCompat.getColor(context, R.color.ok));
            } else if (level > 65) {
                iconResource = isCharging ? R.drawable.battery_charging_75 : R.drawable.battery_discharging_75;
                batteryIcon.setColorFilter(ContextCompat.getColor(context, R.color.greyText));
            } else if (level > 40) {
                iconResource = isCharging ? R.drawable.battery_charging_50 : R.drawable.battery_discharging_50;
                batteryIcon.setColorFilter(ContextCompat.getColor(context, R.color.greyText));
            } else if (level > 15) {
                iconResource = isCharging ? R.drawable.battery_charging_25 : R.drawable.battery_discharging_25;
                batteryIcon.setColorFilter(ContextCompat.getColor(context, R.color.greyText));
            } else { // <= 15
                iconResource = isCharging ? R.drawable.battery_charging_0 : R.drawable.battery_discharging_0;
                batteryIcon.setColorFilter(ContextCompat.getColor(context, R.color.warning));
            }
            batteryIcon.setImageResource(iconResource);
            batteryText.setText(usage.slot + "%");
        } else {
            batteryLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Picks one warning in priority order. First comes location mode disabled (or, where
     * always-location is not allowed, any mode but "Always"). Next comes no report for over a day
     * while the network is up, then poor accuracy outside history mode. A missing configuration
     * row skips the first check.
     */
    public final void updateLocationWarning() {
        DeviceConfiguration locationModeConfig = DataStore.getDeviceConfiguration(context, deviceId, "LocationMode");
        if (locationModeConfig != null && (locationModeConfig.value.equalsIgnoreCase("Disabled") || (!allowAlwaysLocation && !locationModeConfig.value.equalsIgnoreCase("Always")))) {
            disabledText.setText(getResources().getString(R.string.location_warning, deviceName));
            warningLinkText.setVisibility(View.GONE);
            disabledText.setVisibility(View.VISIBLE);
            showDisabledLayout();
        } else if (lastLocation != null && DeviceUtils.parseLocalDateTime(lastLocation.locationTime) < NetworkTimeSync.getInstance(context).getNetworkTime() - DAY_MILLIS && DeviceUtils.isNetworkConnected(context)) {
            String message = getString(R.string.location_not_reported_since_x_time, deviceName, deviceName);
            String clickHere = getString(R.string.click_here_to_resolve_it);
            // The link HTML is appended to the message, turned into spans by Html.fromHtml and
            // made tappable by LinkMovementMethod. Its last path segment is faqPlatform in lower
            // case.
            StringBuilder faqLink = TextFormatter.newBuilder("<br/><a href=\"https://dashboard.app.example/faq/configure/");
            faqLink.append(faqPlatform.toLowerCase()).append("\">");
            faqLink.append(clickHere);
            faqLink.append("</a>");
            disabledText.setVisibility(View.GONE);
            message += faqLink.toString();
            warningLinkText.setText(Html.fromHtml(message));
            warningLinkText.setMovementMethod(LinkMovementMethod.getInstance());
            warningLinkText.setVisibility(View.VISIBLE);
            showDisabledLayout();
        } else if (poorAccuracy && !historyMode) {
            disabledText.setVisibility(View.GONE);
            warningLinkText.setVisibility(View.VISIBLE);
            warningLinkText.setText(R.string.location_bad_accuracy_warning);
            warningLinkText.setMovementMethod(LinkMovementMethod.getInstance());
            showDisabledLayout();
        } else {
            // Without a warning the panel is hidden. The top layout weight goes back to 0.7,
            // against 0.55 while showDisabledLayout has the panel shown.
            disabledLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) historyTopLayout.getLayoutParams();
            params.weight = 0.7f;
            historyTopLayout.setLayoutParams(params);
        }

    }

    /**
     * Uses one cache entry per visit number, e.g. the key with suffix 3 for visit 3. A miss
     * inflates the numbered layout, renders it to a bitmap, stores it and returns that bitmap.
     */
    public final Bitmap createBigMarkerBitmap(int visitCount) {
        BitmapValue bitmapValue = bitmapCache.get("big_marker_bitmap_cache_key" + visitCount);
        Bitmap bitmapImage = null;
        if (bitmapValue == null) {
            View marker = View.inflate(context, R.layout.custom_history_big_marker, null);
            TextView number = marker.findViewById(R.id.history_marker_name);
            number.setText(String.valueOf(visitCount));
            bitmapImage = DeviceUtils.viewToBitmap(context, marker);
            bitmapValue = new BitmapValue(bitmapImage);
            bitmapCache.putIfAbsent("big_marker_bitmap_cache_key" + visitCount, bitmapValue);
        } else {
            bitmapImage = bitmapValue.bitmap;
        }
        return bitmapImage;
    }

    /**
     * Uses one shared cache entry for the member marker, rebuilt only after clearMemberMarkerCache
     * removes it. A stored photo is shown as an oval without tint. Otherwise the image keeps the
     * primary-colour tint on a white oval background.
     */
    public final Bitmap createMemberMarkerBitmap() {
        BitmapValue bitmapValue = (BitmapValue) bitmapCache.cache.get("member_marker_bitmap_cache_key");
        Bitmap bitmapImage = null;
        if (bitmapValue == null) {
            View marker = View.inflate(context, R.layout.custom_member_marker, null);
            Member locationMember = DataStore.getMemberByDeviceId(deviceId, context);
            RoundedImageView markerImage = marker.findViewById(R.id.marker_image);
            markerImage.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null));
            if (locationMember.photo != null) {
                markerImage.clearColorFilter();
                markerImage.setImageDrawable(DeviceUtils.bytesToDrawable(activity, locationMember.photo));
                markerImage.setOval(true);
            } else {
                markerImage.mutateBackground(true);
                markerImage.setOval(true);
                markerImage.setBackgroundColor(Color.parseColor("#FFFFFF"));
            }
            bitmapImage = DeviceUtils.viewToBitmap(context, marker);
            bitmapValue = new BitmapValue(bitmapImage);
            // The entry is stored only if the key is still empty at this check. The bitmap just
            // rendered is returned either way.
            if (bitmapCache.cache.get("member_marker_bitmap_cache_key") == null) {
                bitmapCache.cache.put("member_marker_bitmap_cache_key", bitmapValue);
            }
        } else {
            bitmapImage = bitmapValue.bitmap;
        }
        return bitmapImage;
    }

    /**
     * dayIndex carries the history entry index passed to ReverseGeocodeTask, or null for the
     * latest-view lookup. A history result is kept only if that index still exists and its entry
     * is a stop of the selected day. It is then stored on the entry, so later selections of that
     * entry skip the lookup.
     */
    @Override
    public void onAddressFound(String address, String dayIndex) {
        if (dayIndex != null) {
            int day = Integer.valueOf(dayIndex);
            if (day < historyEntries.size()) {
                HistoryEntry entry = historyEntries.get(day);
                if (entry.dayIndex == historyNavigation.getHistoryHeaderIndex() && entry.isStop) {
                    entry.address = address;
                    addressView.setText(address);
                }
            }
        } else {
            cachedAddress = address;
            addressView.setText(address);
        }
    }

    /**
     * A failed lookup falls back to the coordinates formatted by latitude_longitude. The history
     * branch checks the selected day but not isStop, and both branches store the text in
     * cachedAddress.
     */
    @Override
    public void onAddressNotFound(String dayIndex) {
        if (dayIndex != null) {
            int day = Integer.valueOf(dayIndex);
            if (day < historyEntries.size()) {
                HistoryEntry entry = historyEntries.get(day);
                if (entry.dayIndex == historyNavigation.getHistoryHeaderIndex()) {
                    cachedAddress = getResources().getString(R.string.latitude_longitude, String.valueOf(entry.latitude), String.valueOf(entry.longitude));
                    addressView.setText(cachedAddress);
                }
            }
        } else {
            LocationTrace lastLocation = DataStore.getLastLocation(context, deviceId);
            cachedAddress = getResources().getString(R.string.latitude_longitude, String.valueOf(lastLocation.latitude), String.valueOf(lastLocation.longitude));
            addressView.setText(cachedAddress);
        }
    }

    /**
     * One shared bitmap serves all transit markers. It is built on the first call and reused while
     * it stays cached.
     */
    public final Bitmap createSmallMarkerBitmap() {
        BitmapValue bitmapValue = (BitmapValue) bitmapCache.cache.get("small_marker_bitmap_cache_key");
        Bitmap bitmapImage = null;
        if (bitmapValue == null) {
            View marker = View.inflate(context, R.layout.custom_history_small_marker, null);
            bitmapImage = DeviceUtils.viewToBitmap(context, marker);
            bitmapValue = new BitmapValue(bitmapImage);
            if (bitmapCache.cache.get("small_marker_bitmap_cache_key") == null) {
                bitmapCache.cache.put("small_marker_bitmap_cache_key", bitmapValue);
            }
        } else {
            bitmapImage = bitmapValue.bitmap;
        }
        return bitmapImage;
    }

    /**
     * Leaves history mode and restores the latest-view controls. The refresh button shows only
     * when a stored fix exists. Markers stay on the map until refreshLocation clears and redraws
     * them.
     */
    public void resetToLatestView() {
        historyMode = false;
        historyNavigation.setVisibility(View.GONE);
        historyButton.setVisibility(View.VISIBLE);
        boolean hasLocation = DataStore.getLastLocation(context, deviceId) != null;
        if (!hasLocation) {
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.VISIBLE);
            fab.setImageResource(android.R.drawable.stat_notify_sync);
        }
        addressDetailLayout.setVisibility(View.VISIBLE);
        locationIcon.setVisibility(View.GONE);
        idView.setVisibility(View.GONE);
        historyIndexLayout.setVisibility(View.GONE);
        lastLocationIcon.setVisibility(View.VISIBLE);
        seekBar.setVisibility(View.GONE);
    }

    /**
     * The field is cleared only after the remove call returns.
     */
    public final void removeHighlightMarker() {
        Circle highlightMarker = this.highlightMarker;
        if (highlightMarker != null) {
            highlightMarker.remove();
        }
        this.highlightMarker = null;
    }

    /**
     * The host context is kept both as a Context and cast to an Activity. The Activity is used
     * when decoding the member photo.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = (Activity) context;
    }

    /**
     * Removes the tail marker from both the map and the list. The list must not be empty.
     */
    public final void removeLastMarker() {
        markers.get(markers.size() - 1).remove();
        markers.remove(markers.size() - 1);
    }

    /**
     * Each instance starts with its own empty bitmap cache.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tagTracking = false;
        this.bitmapCache = new BitmapCache<String, BitmapValue>();
        Bundle args = getArguments();
        if (args != null) {
            deviceId = args.getLong("extra_device_id");
        }
    }

    /**
     * Sets map padding of 16 dp on every side, with 64 dp at the top for the whole-day view. At
     * density 2.0 that is 32 px and 128 px. Does nothing before the map is ready.
     */
    public final void updateMarkerPadding(boolean fullHistory) {
        if (mapController != null) {
            Resources rs = getResources();
            float fullHistoryDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64.0f, rs.getDisplayMetrics());
            float defaultViewDP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, rs.getDisplayMetrics());
            mapController.setPadding((int) defaultViewDP, (fullHistory ? (int) fullHistoryDP : (int) defaultViewDP), (int) defaultViewDP, (int) defaultViewDP);
        }
    }

    /**
     * Shows the warning panel and lowers the top layout weight to 0.55 to make room for it.
     */
    public final void showDisabledLayout() {
        disabledLayout.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) historyTopLayout.getLayoutParams();
        params.weight = 0.55f;
        historyTopLayout.setLayoutParams(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is created, and every view field stays null.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_child_location, container, false);
        fab = view.findViewById(R.id.child_location_fab);
        fab.setVisibility(View.GONE);
        historyTimeView = view.findViewById(R.id.child_location_history_time_tv);
        historyTimeView.setVisibility(View.GONE);
        locationIcon = view.findViewById(R.id.child_location_iv);
        locationIcon.setVisibility(View.GONE);
        idView = view.findViewById(R.id.child_location_id_tv);
        idView.setVisibility(View.GONE);
        batteryLayout = view.findViewById(R.id.child_location_battery_ll);
        batteryLayout.setVisibility(View.GONE);
        batteryText = view.findViewById(R.id.child_location_battery_tv);
        batteryIcon = view.findViewById(R.id.child_location_battery_iv);
        seekBar = view.findViewById(R.id.child_location_sb);
        // The slider decides how many of the day's entries are shown. Its range of 0 to 110 is set
        // in onPostExecute.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Changes are ignored until a day is loaded, and while the latest view is active.
                if (historyEntries == null || historyEntries.size() <= 0) {
                    return;
                }
                if (!historyMode) {
                    return;
                }
                boolean showFullHistory = false;
                // Progress 0 to 100 maps linearly onto the entries. 101 to 106 act as 100 with a
                // zoom on the last entry. 107 to 110 also select the last entry but zoom out to
                // the whole day.
                if (progress > 100) {
                    if (progress < 107) {
                        progress = 100;
                    } else {
                        progress = 100;
                        showFullHistory = true;
                    }
                }

                // Integer division: 11 entries at progress 55 give 10 * 55 / 100 = 5, and 5
                // entries at progress 30 give 4 * 30 / 100 = 1.
                int currentIndex = ((historyEntries.size() - 1) * progress / 100);
                // Moving forward: for each newly shown index, the tail marker drawn with the
                // member icon is redrawn from the previous entry's own options, and entry i is
                // then added. Only the entry at the slider position, when it is not the day's
                // last, gets the member icon and a highlight circle.
                if ((markers.size() - 1) < currentIndex) {
                    for (int i = markers.size(); i <= currentIndex; i++) {
                        MarkerOptions marker = historyEntries.get(i).markerOptions;
                        // The icon is swapped for the member bitmap only while the marker at
                        // the slider position is added. It is restored afterwards so the stored
                        // options keep their own value for later re-adds.
                        com.google.android.gms.maps.model.BitmapDescriptor iconCache = marker.getIcon();
                        BitmapDescriptor memberIcon = BitmapDescriptorFactory.fromBitmap(createMemberMarkerBitmap());
                        HistoryEntry lastEntry = historyEntries.get(i - 1);
                        removeHighlightMarker();
                        removeLastMarker();
                        markers.add(mapController.addMarker(lastEntry.markerOptions));
                        if (i == currentIndex) {
                            if (historyEntries.size() > 1) {
                                if (currentIndex < (historyEntries.size() - 1)) {
                                    marker.icon(memberIcon);
                                    LatLng latLng = new LatLng(historyEntries.get(i).latitude, historyEntries.get(i).longitude);
                                    removeHighlightMarker();
                                    highlightMarker = addHighlightCircle(ChildLocationFragment.this, mapController, (int) historyEntries.get(i).accuracy, latLng);
                                }
                            }
                        }
                        Marker newMarker = mapController.addMarker(marker);
                        markers.add(newMarker);
                        marker.icon(iconCache);
                    }
                } else if ((markers.size() - 1) > currentIndex) {
                    // Moving back: trailing markers are removed until the list ends at
                    // currentIndex. That tail is then redrawn with the member icon and gets the
                    // highlight circle.
                    while (markers.size() > 0 && (markers.size() - 1) > currentIndex) {
                        markers.get(markers.size() - 1).remove();
                        markers.remove(markers.size() - 1);
                        removeHighlightMarker();
                    }
                    HistoryEntry currentEntry = historyEntries.get(currentIndex);
                    removeLastMarker();
                    MarkerOptions markerOptions = currentEntry.markerOptions;
                    com.google.android.gms.maps.model.BitmapDescriptor iconCache = markerOptions.getIcon();
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createMemberMarkerBitmap()));
                    markers.add(mapController.addMarker(currentEntry.markerOptions));
                    currentEntry.markerOptions.icon(iconCache);
                    LatLng latLng = new LatLng(historyEntries.get(currentIndex).latitude, historyEntries.get(currentIndex).longitude);
                    highlightMarker = addHighlightCircle(ChildLocationFragment.this, mapController, (int) historyEntries.get(currentIndex).accuracy, latLng);
                }

                // Details follow the selected entry. A stop shows its address, cached or looked up
                // with its index, and its visit number. A transit point shows its coordinates and
                // hides the visit icons.
                HistoryEntry lastEntry = historyEntries.get(currentIndex);

                if (lastEntry.isStop) {
                    if (lastEntry.address == null) {
                        if (geocodeTask != null && (geocodeTask.getStatus() == AsyncTask.Status.RUNNING || geocodeTask.getStatus() == AsyncTask.Status.PENDING)) {
                            geocodeTask.cancel(true);
                        }
                        geocodeTask = new ReverseGeocodeTask(ChildLocationFragment.this, context, String.valueOf(currentIndex));
                        geocodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LatLng[]{new LatLng(lastEntry.latitude, lastEntry.longitude)});
                    } else {
                        addressView.setText(lastEntry.address);
                    }
                    locationIcon.setVisibility(View.VISIBLE);
                    idView.setVisibility(View.VISIBLE);
                    idView.setText(String.valueOf(lastEntry.visitCount));
                } else {
                    String cache = getResources().getString(R.string.latitude_longitude, String.valueOf(lastEntry.latitude), String.valueOf(lastEntry.longitude));
                    addressView.setText(cache);
                    locationIcon.setVisibility(View.GONE);
                    idView.setVisibility(View.GONE);
                }
                // When the last entry is selected it gets a highlight circle, replacing any circle
                // drawn in the branches above.
                if (currentIndex == (historyEntries.size() - 1)) {
                    lastEntry = historyEntries.get(historyEntries.size() - 1);
                    removeHighlightMarker();
                    int radius = (int) lastEntry.accuracy;
                    LatLng lastCoordinates = new LatLng(lastEntry.latitude, lastEntry.longitude);
                    highlightMarker = mapController.addCircle(com.google.firebase.messaging.AppHelpers.circleAround(context, radius, lastCoordinates));
                }

                // Times are parsed and reformatted with the device time pattern. historyTimeView
                // shows the start time while the thumb is dragged.
                String startTime = DeviceUtils.formatLocalDate(DeviceUtils.parseLocalDateTime(lastEntry.startTime), DeviceUtils.getTimeFormatPattern(context));
                String endTime = DeviceUtils.formatLocalDate(DeviceUtils.parseLocalDateTime(lastEntry.endTime), DeviceUtils.getTimeFormatPattern(context));
                String text = context.getResources().getString(R.string.from_time_to_time, startTime, endTime);
                timestampView.setText(text);
                historyTimeView.setText(startTime);
                // Every slider move reframes the camera.
                fitMapToHistory(ChildLocationFragment.this, showFullHistory);
            }


            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The floating time label is shown only while the slider is being touched.
                historyTimeView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                historyTimeView.setVisibility(View.GONE);
            }
        });
        historyIndexLayout = view.findViewById(R.id.child_location_history_index_rl);
        lastLocationIcon = view.findViewById(R.id.child_location_last_location_iv);
        seekBar.setVisibility(View.GONE);
        historyButton = view.findViewById(R.id.child_location_history_b);
        // On 240 dpi screens the history button gets 4 dp top and bottom margins.
        if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH) {
            Resources rs = getResources();
            String[] monitoringPackages = DeviceUtils.monitoringPackages;


            float historyButtonMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, rs.getDisplayMetrics());
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) historyButton.getLayoutParams();
            params.setMargins(0, (int) historyButtonMargin, 0, (int) historyButtonMargin);
            historyButton.setLayoutParams(params);
        }
        // The refresh button becomes a cancel button. History opens only when historyDays is
        // positive: the panels are swapped, the headers are reloaded, the newest header is
        // selected and that day is loaded.
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopFabSpinner();
                fab.setVisibility(View.VISIBLE);
                fab.setImageResource(R.drawable.ic_action_cancel);

                AnalyticsLogger.logNavigation("Show Location History");

                int daysRecorded = AppPreferences.getOrderLimits(context).historyDays;
                if (daysRecorded > 0) {
                    batteryLayout.setVisibility(View.GONE);
                    historyButton.setVisibility(View.GONE);
                    fab.setImageResource(R.drawable.ic_action_cancel);
                    seekBar.setVisibility(View.VISIBLE);
                    addressDetailLayout.setVisibility(View.VISIBLE);
                    historyIndexLayout.setVisibility(View.VISIBLE);
                    lastLocationIcon.setVisibility(View.GONE);
                    historyNavigation.setVisibility(View.VISIBLE);
                    toggleHistoryNavigation(true);
                    startHistoryLoad(historyNavigation.getHistoryHeaderIndex());
                } else {
                    AppPreferences.getOrderLimits(context);
                }
            }
        });

        // In history mode the button leaves history and redraws the latest fix. Otherwise it spins
        // a loading shape at one turn per 400 ms until resetFabRunnable fires 5 s later or
        // stopFabSpinner runs, and asks SyncHelper for a fresh location.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (historyMode) {
                    resetToLatestView();
                    refreshLocation();
                } else {
                    handler.removeCallbacks(resetFabRunnable);
                    fab.setImageDrawable(getResources().getDrawable(R.drawable.loading_circle_shape));
                    Animation circularDeviceRotation = AnimationUtils.loadAnimation(getContext(), R.anim.circular_rotation);
                    circularDeviceRotation.setRepeatCount(Animation.INFINITE);
                    LinearInterpolator interpolator = new LinearInterpolator();
                    circularDeviceRotation.setInterpolator(interpolator);
                    circularDeviceRotation.setDuration(400L);
                    fab.startAnimation(circularDeviceRotation);
                    handler.postDelayed(resetFabRunnable, 5000);
                    SyncHelper.requestLocationIfStale(getContext());
                }
            }
        });
        historyNavigation = view.findViewById(R.id.child_location_hn);
        historyNavigation.setListener(this);
        historyNavigation.setGoogleAnalyticsLog("Navigate Location History");
        addressView = view.findViewById(R.id.child_location_tv);
        // Restores the last address when the view is recreated.
        if (cachedAddress != null) {
            addressView.setText(cachedAddress);
        }
        timestampView = view.findViewById(R.id.child_location_timestamp_tv);
        loadingLayout = view.findViewById(R.id.child_location_map_loading_layout);
        loadingLayout.setVisibility(View.GONE);
        addressDetailLayout = view.findViewById(R.id.child_location_address_detail_ll);
        disabledLayout = view.findViewById(R.id.child_location_disabled_ll);
        disabledText = view.findViewById(R.id.child_location_disabled_tv);
        warningLinkText = view.findViewById(R.id.child_location_warning_link_tv);
        Member member = DataStore.getMemberByDeviceId(deviceId, context);
        if (member != null) {
            deviceName = member.name;
            disabledText.setText(getResources().getString(R.string.location_warning, member.name));
        }
        // Without a stored device row the defaults stay: always-location allowed and an empty FAQ
        // platform.
        SessionState tracker = DataStore.getDevice(getContext(), deviceId);
        if (tracker != null) {
            if (tracker.carrier.equalsIgnoreCase("iOS")) {
                allowAlwaysLocation = false;
                faqPlatform = "ios";
            } else {
                faqPlatform = tracker.source;
            }
        }
        noLocationLayout = view.findViewById(R.id.child_location_no_location_ll);
        bottomContainer = view.findViewById(R.id.child_location_bottom_container_ll);
        historyTopLayout = view.findViewById(R.id.child_location_history_top_ll);
        mapLayout = view.findViewById(R.id.child_location_map_rl);
        disabledBottomLayout = view.findViewById(R.id.child_location_bottom_container_disabled_ll);
        enabledLayout = view.findViewById(R.id.child_location_bottom_container_enabled_ll);
        return view;
    }

    /**
     * Enters history mode and loads the header at dayIndex in the background. The pending
     * latest-view lookup is cancelled so its result cannot overwrite the history details. Without
     * a map only the mode flag changes. Older load tasks are not cancelled; onPostExecute drops
     * their results once a different day is selected.
     */
    public final void startHistoryLoad(int dayIndex) {
        // exit latest location view:
        historyMode = true;
        if (geocodeTask != null) {
            geocodeTask.cancel(true);
        }
        // entered history view, start background job to load history:
        if (mapController != null) {
            historyLoadTask = new HistoryLoadTask(dayIndex);
            // The header's "yyyy-MM-dd" date string is the task parameter, matched against the
            // stored local dates.
            historyLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ((HistoryNavigation.HistoryHeader) historyNavigation.getHistoryHeaderList().get(dayIndex)).date);
        }
    }

    /**
     * Cancels any pending address lookup and history load when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (geocodeTask != null) {
            geocodeTask.cancel(true);
        }
        if (historyLoadTask != null) {
            historyLoadTask.cancel(true);
        }
    }

    /**
     * Stops the rotation and restores the sync icon. Does nothing before onCreateView has set fab.
     */
    public void stopFabSpinner() {
        if (fab != null) {
            fab.clearAnimation();
            fab.setVisibility(View.VISIBLE);
            fab.setImageResource(android.R.drawable.stat_notify_sync);
        }
    }

    /**
     * Builds one header per allowed history day, oldest first, so the last index is today. With
     * historyDays 3 the timestamps are now minus two days, now minus one day and now. A limit of 0
     * or less gives an empty list.
     */
    @Override
    public List<HistoryNavigation.HistoryHeader> getHistoryHeaders() {
        long currentTime = NetworkTimeSync.getInstance(context).getNetworkTime();
        int dayLimit = AppPreferences.getOrderLimits(context).historyDays;
        List<HistoryNavigation.HistoryHeader> historyHeaders = new ArrayList<>();
        while (--dayLimit >= 0) {
            long startOfDayTimestamp = currentTime - dayLimit * DeviceUtils.millisPerDay;
            String date = DeviceUtils.formatDateInDefaultZone(startOfDayTimestamp, "yyyy-MM-dd");
            String text = DeviceUtils.relativeDayLabel(context, startOfDayTimestamp);
            historyHeaders.add(new HistoryNavigation.HistoryHeader(text, date));
        }
        return historyHeaders;
    }

    /**
     * Reloads the headers on every call. With show true it also jumps to the newest day.
     */
    public final void toggleHistoryNavigation(boolean show) {
        historyNavigation.loadHistory();
        if (show) {
            historyNavigation.showLatest(getContext());
        }
    }

    /**
     * Redraws whichever view is active. Without a stored fix the map and bottom panel are hidden.
     * The latest view redraws the marker, circle and camera, then the warnings, address and
     * battery. History mode reloads the selected day only when it is today after the initial sync,
     * or the first header before it.
     */
    public void refreshLocation() {
        boolean hasLocation = DataStore.getLastLocation(context, deviceId) != null;
        if (!hasLocation) {
            noLocation = true;
            noLocationLayout.setVisibility(View.VISIBLE);
            bottomContainer.setVisibility(View.GONE);
            mapLayout.setVisibility(View.GONE);
        } else {
            if (noLocation) {
                noLocation = false;
                noLocationLayout.setVisibility(View.GONE);
                bottomContainer.setVisibility(View.VISIBLE);
                mapLayout.setVisibility(View.VISIBLE);
            }
            if (!historyMode) {
                enabledLayout.setVisibility(View.VISIBLE);
                disabledBottomLayout.setVisibility(View.GONE);
                mapLayout.setVisibility(View.VISIBLE);
                LocationTrace lastLocation = DataStore.getLastLocation(context, deviceId);
                // A different object from DataStore, even one at the same coordinates, drops the
                // cached address and starts a new lookup below.
                if (lastLocation != this.lastLocation) {
                    this.lastLocation = lastLocation;
                    cachedAddress = null;
                }
                // Clearing first keeps repeated syncs from stacking markers and circles.
                clearMarkers();
                if (this.lastLocation != null) {
                    if (isAdded()) {
                        long localMilliseconds = DeviceUtils.parseLocalDateTime(DataStore.getLastLocation(context, deviceId).locationTime);
                        long currentMilliseconds = NetworkTimeSync.getInstance(context).getNetworkTime();
                        String time = DeviceUtils.formatTimeAgo(context, localMilliseconds, currentMilliseconds);
                        String timeMessage = getResources().getString(R.string.location_reported, time);
                        timestampView.setText(timeMessage);
                    }
                    if (mapController != null) {
                        double latitude = this.lastLocation.latitude;
                        double longitude = this.lastLocation.longitude;
                        BitmapDescriptor memberIcon = BitmapDescriptorFactory.fromBitmap(createMemberMarkerBitmap());
                        LatLng latLng = new LatLng(latitude, longitude);
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(latLng);
                        markerOptions.icon(memberIcon);
                        currentMarker = mapController.addMarker(markerOptions);
                        if (currentMarker != null) {
                            LatLng markerPosition = new LatLng(currentMarker.getPosition().latitude, currentMarker.getPosition().longitude);
                            if (isAdded()) {
                                // Frames the marker with bounds derived from its accuracy and
                                // animates over 200 ms, shorter than the 700 ms history fits.
                                LatLngBounds bounds = GeoUtils.boundsAround(markerPosition, this.lastLocation.accuracy);
                                float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f, getResources().getDisplayMetrics());
                                updateMarkerPadding(false);
                                animateToBounds(bounds, padding, 200);
                            }
                        }
                        int radius = (int) this.lastLocation.accuracy;
                        highlightMarker = mapController.addCircle(com.google.firebase.messaging.AppHelpers.circleAround(context, radius, latLng));
                        // An accuracy of 300 or more sets the poor-accuracy flag that
                        // updateLocationWarning reads next.
                        poorAccuracy = (this.lastLocation.accuracy >= 300);
                        updateLocationWarning();
                    }
                }
                if (cachedAddress != null) {
                    addressView.setText(cachedAddress);
                } else if (lastLocation != null) {
                    if (geocodeTask != null && (geocodeTask.getStatus() == AsyncTask.Status.RUNNING || geocodeTask.getStatus() == AsyncTask.Status.PENDING)) {
                        geocodeTask.cancel(true);
                    }
                    // A null index sends the result to the latest-view branch of onAddressFound
                    // and onAddressNotFound.
                    geocodeTask = new ReverseGeocodeTask(this, context, null);
                    geocodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LatLng[]{new LatLng(this.lastLocation.latitude, this.lastLocation.longitude)});
                }
                updateBatteryStatus();
            } else {
                toggleHistoryNavigation(false);
                // After the initial sync only the last header, which is today in getHistoryHeaders
                // order, is reloaded. Before it, only header index 0 is reloaded.
                if (AppPreferences.isInitialSyncDone(getContext())) {
                    //if it's today
                    if (historyNavigation.getHistoryHeaderIndex() == historyNavigation.getHistoryHeaderList().size() - 1) {
                        toggleHistoryNavigation(false);
                        startHistoryLoad(historyNavigation.getHistoryHeaderIndex());
                    }
                } else {
                    if (historyNavigation.getHistoryHeaderIndex() == 0) {
                        toggleHistoryNavigation(false);
                        startHistoryLoad(historyNavigation.getHistoryHeaderIndex());
                    }
                }
            }
        }
    }

    /**
     * The map fragment is removed and the transaction executed at once, so onResume can add a new
     * one in the same container. Sync broadcasts stop until the next map is ready.
     */
    @Override
    public void onPause() {
        super.onPause();
        androidx.fragment.app.FragmentManager fragmentManager = getChildFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(fragmentManager.findFragmentById(R.id.child_location_map_linearlayout));
        transaction.commit();
        fragmentManager.executePendingTransactions();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(syncReceiver);
        stopFabSpinner();
    }

    @Override
    public void onHistoryIndexChanged() {
        startHistoryLoad(historyNavigation.getHistoryHeaderIndex());
    }

    /**
     * A fresh map fragment is added and executed at once, so getView returns its view for mapView.
     * The receiver is registered inside onMapReady, so broadcasts sent before the map exists are
     * not delivered here.
     */
    @Override
    public void onResume() {
        super.onResume();
        androidx.fragment.app.FragmentManager fragmentManager = getChildFragmentManager();
        SupportMapFragment mapFragment = com.google.firebase.messaging.AppHelpers.newMapFragment();
        androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.child_location_map_linearlayout, mapFragment, "MapFragment");
        transaction.commit();
        fragmentManager.executePendingTransactions();
        resetToLatestView();
        mapView = mapFragment.getView();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap gmapWrapper) {
                mapController = gmapWrapper;
                updateMarkerPadding(false);
                // Dropping the member bitmap here makes each resume render it again from current
                // data.
                clearMemberMarkerCache(ChildLocationFragment.this);
                refreshLocation();
                updateLocationWarning();
                LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("initial_sync_done");
                intentFilter.addAction("location_synchronized");
                intentFilter.addAction("device_configuration_synchronized");
                intentFilter.addAction("member_synchronized");
                intentFilter.addAction("battery_usage_synchronized");
                broadcaster.registerReceiver(syncReceiver, intentFilter);
            }
        });

    }

    /**
     * One slider step of a history day. Stops have isStop true and visitCount from 1; transit
     * points have isStop false and visitCount -1. Times are stored timestamp strings, read through
     * parseLocalDateTime for display. dayIndex is the header index the entry was loaded for.
     */
    public class HistoryEntry {
        public double latitude;
        public double longitude;
        public double accuracy;
        public String address;
        /**
         * Kept so the slider can re-add the marker. The slider swaps its icon only for the
         * duration of an add and then restores it.
         */
        public MarkerOptions markerOptions;
        public boolean isStop;
        public int visitCount;
        public String startTime;
        public String endTime;
        public int dayIndex;

        public HistoryEntry(MarkerOptions markerOptions, String address, boolean isStop, int visitCount, String startTime, String endTime, double latitude, double longitude, double accuracy, int dayIndex) {
            this.markerOptions = markerOptions;
            this.address = null;
            this.isStop = isStop;
            this.visitCount = visitCount;
            this.startTime = startTime;
            this.endTime = endTime;
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
            this.dayIndex = dayIndex;
        }
    }

    /**
     * Loads one day's entries on the thread pool and applies them on the main thread. dayIndex
     * identifies the header the result belongs to.
     */
    public class HistoryLoadTask extends AsyncTask<String, Void, List> {

        public int dayIndex = 0;

        public HistoryLoadTask(int dayIndex) {
            this.dayIndex = dayIndex;
        }

        @Override
        public synchronized void onPreExecute() {
            loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public synchronized List doInBackground(String... params) {
            String day = params[0];
            return loadHistoryMarkers(ChildLocationFragment.this, day, dayIndex);
        }

        @Override
        public synchronized void onPostExecute(List result) {
            // Results for a day that is no longer selected are dropped, and the loading indicator
            // is left to the newer task.
            if (historyNavigation.getHistoryHeaderIndex() != dayIndex) {
                return;
            }
            loadingLayout.setVisibility(View.GONE);
            // The previous day's markers are removed and both lists are rebuilt together, so
            // markers and historyEntries stay index-aligned.
            clearMarkers();
            markers = new ArrayList<>();
            historyEntries = new ArrayList<>();
            enabledLayout.setVisibility(View.VISIBLE);
            disabledBottomLayout.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);
            if (result.size() > 0) {
                HistoryEntry historyEntry;
                for (Object object : result) {
                    historyEntry = (HistoryEntry) object;
                    historyEntries.add(historyEntry);
                    Marker markerPair = mapController.addMarker(historyEntry.markerOptions);
                    markers.add(markerPair);
                }
                seekBar.setVisibility(View.VISIBLE);
                // A maximum of 110 with progress at 110 starts the day at the whole-day end of the
                // slider range.
                seekBar.setMax(110);
                seekBar.setProgress(110);
                // show the details of the last entry:
                if (historyEntries != null && historyEntries.size() > 0) {
                    HistoryEntry lastEntry = historyEntries.get(historyEntries.size() - 1);

                    // The last entry's address is looked up with its index, so onAddressFound can
                    // store it on that entry.
                    if (lastEntry.address == null) {
                        if (geocodeTask != null && (geocodeTask.getStatus() == AsyncTask.Status.RUNNING || geocodeTask.getStatus() == AsyncTask.Status.PENDING)) {
                            geocodeTask.cancel(true);
                        }
                        geocodeTask = new ReverseGeocodeTask(ChildLocationFragment.this, context, String.valueOf(historyEntries.size() - 1));
                        geocodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new LatLng[]{new LatLng(lastEntry.latitude, lastEntry.longitude)});
                    } else {
                        addressView.setText(lastEntry.address);
                    }

                    String startTime = DeviceUtils.formatLocalDate(DeviceUtils.parseLocalDateTime(lastEntry.startTime), DeviceUtils.getTimeFormatPattern(context));
                    String endTime = DeviceUtils.formatLocalDate(DeviceUtils.parseLocalDateTime(lastEntry.endTime), DeviceUtils.getTimeFormatPattern(context));
                    String text = context.getResources().getString(R.string.from_time_to_time, startTime, endTime);
                    timestampView.setText(text);
                    // Only a final stop gets a visit number and a highlight circle here.
                    if (lastEntry.isStop) {
                        locationIcon.setVisibility(View.VISIBLE);
                        idView.setVisibility(View.VISIBLE);
                        idView.setText(String.valueOf(lastEntry.visitCount));
                    /*
                     * highlight last entry
                     */
                        removeHighlightMarker();
                        highlightMarker = addHighlightCircle(ChildLocationFragment.this, mapController, (int) lastEntry.accuracy, new LatLng(lastEntry.latitude, lastEntry.longitude));
                    }

                    // poorAccuracy is set from the last entry, but updateLocationWarning ignores
                    // it while history mode is on.
                    poorAccuracy = (lastEntry.accuracy >= 300);
                    updateLocationWarning();
                }

                // Zoom to the whole day:
                fitMapToHistory(ChildLocationFragment.this, true);
            } else {
                // An empty day hides the map and shows the disabled bottom panel instead.
                enabledLayout.setVisibility(View.GONE);
                disabledBottomLayout.setVisibility(View.VISIBLE);
                mapLayout.setVisibility(View.GONE);
            }
        }
    }
}
