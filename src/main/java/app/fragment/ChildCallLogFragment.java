package app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollator.ui.HistoryNavigation;
import com.galdalia.security.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dbutil.ResultLists;
import app.data.CallLog;
import app.data.Message;
import app.db.DataStore;
import app.time.NetworkTimeSync;
import app.ui.CallLogAdapter;
import app.ui.CallLogEntry;
import app.util.AppPreferences;
import app.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one device's call log for a single day. The day is picked from a navigation bar whose
 * headers reach back historyDays from network time.
 */
public class ChildCallLogFragment extends BaseTaggedFragment implements HistoryNavigation.HistoryListener {

    public Context context;
    public CallLogAdapter callLogAdapter;
    public List<CallLogEntry> callLogs = new ArrayList<>();

    public ListView callLogList;
    public TextView noCallLogView;
    public HistoryNavigation historyNavigation;

    public long deviceId = 0L;

    /**
     * Rebuilds the day list and navigation buttons when call logs finish syncing. It is registered
     * in onResume and unregistered in onPause, so it only reacts between those two calls.
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("call_logs_synchronized") || action.equals("call_logs_synchronized")) {
                historyNavigation.loadHistory();
                historyNavigation.updateButtons(context);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tagTracking = false;
        Bundle b = getArguments();
        if (b != null) {
            // If arguments exist but lack the key, getLong returns 0. Without arguments deviceId
            // also stays 0, and the query then receives "0" as the device.
            deviceId = b.getLong("extra_device_id");
        }

        // The adapter wraps callLogs itself, so onHistoryIndexChanged updates the view by changing that list
        // in place and notifying.
        callLogAdapter = new CallLogAdapter(context, 0, callLogs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // No views are built without a container. onHistoryIndexChanged and onResume use callLogList and
        // historyNavigation, so they need this to have run with one.
        if (container == null) {
            return null;
        }
        View root = inflater.inflate(R.layout.fragment_child_call_log, container, false);

        callLogList = (ListView) root.findViewById(R.id.child_call_log_list);
        callLogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            }
        });

        noCallLogView = (TextView) root.findViewById(R.id.child_call_log_no_call_log);

        callLogList.setAdapter(callLogAdapter);
        historyNavigation = (HistoryNavigation) root.findViewById(R.id.child_call_log_hn);
        historyNavigation.setListener(this);
        historyNavigation.setGoogleAnalyticsLog("Navigate Calllog History");

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public List<HistoryNavigation.HistoryHeader> getHistoryHeaders() {

        long networkTime = NetworkTimeSync.getInstance(context).getNetworkTime();

        int historySpan = AppPreferences.getOrderLimits(context).historyDays;

        List<HistoryNavigation.HistoryHeader> historyHeaders = new ArrayList<>();
        // Headers go oldest first. With historyDays 7, i runs from 6 to 0, so index 0 is six days
        // back and the last index is today.
        for (int i = historySpan - 1; i >= 0; i--) {

            // Each step goes back a fixed 24 hours from network time. For example, i = 2 gives
            // networkTime - 2 * millisPerDay.
            long millisOfDay = networkTime - DeviceUtils.millisPerDay * i;

            // Day label format yyyy-MM-dd
            String dayLabel = DeviceUtils.formatDateInDefaultZone(millisOfDay, "yyyy-MM-dd");
            String dateLabel = DeviceUtils.relativeDayLabel(context, millisOfDay);

            historyHeaders.add(new HistoryNavigation.HistoryHeader(dateLabel, dayLabel));
        }
        return historyHeaders;
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(context)
                .unregisterReceiver(syncReceiver);
        super.onPause();
    }

    @Override
    public void onHistoryIndexChanged() {
        // Saves the choice as days back from the newest header rather than as an index. For
        // example, 7 headers at index 4 give an offset of 2, which still points at the same day
        // after the list is rebuilt.
        Prefs.historyDayOffset = historyNavigation.getHistoryHeaderList().size() - historyNavigation.getHistoryHeaderIndex() - 1;

        // Date Navigation
        String date = historyNavigation.getHistoryHeaderList().get(historyNavigation.getHistoryHeaderIndex()).date;

        List<CallLogEntry> entries = new ArrayList<>();
        // The returned list is the starting point, and the database rows are appended after what
        // it already holds.
        List<CallLog> rawList = ResultLists.openAndCreate(context);
        // Call logs of the selected local day for this device, newest first
        Cursor c = DataStore.database.query(
                "CallLog",
                DataStore.CALL_LOG_COLUMNS,
                "date(StartedTime, 'localtime') = ? AND DeviceId = ?",
                new String[]{
                        date,
                        String.valueOf(deviceId)
                }, null, null, "StartedTime DESC");

        // Columns are read by position, so DataStore.CALL_LOG_COLUMNS must keep this order for
        // indexes 0 to 8. Index 3 is not read.
        while (c.moveToNext()) {
            CallLog dbCallLog = new CallLog();
            dbCallLog.startTime = c.getLong(0);
            dbCallLog.endTime = c.getLong(1);
            dbCallLog.durationSeconds = c.getLong(2);

            int callTypeCode = c.getInt(4);
            // Any code outside 1 to 4 falls back to INCALL.
            CallLog.CallType callType = CallLog.CallType.INCALL;
            if (callTypeCode == 1) {
                callType = CallLog.CallType.INCALL;
            }
            else if (callTypeCode == 2) {
                callType = CallLog.CallType.OUTCALL;
            }
            else if (callTypeCode == 3) {
                callType = CallLog.CallType.MISSED;
            }
            else if (callTypeCode == 4) {
                callType = CallLog.CallType.INVOICE;
            }
            dbCallLog.type = callType;
            dbCallLog.contactName = c.getString(5);
            dbCallLog.address = c.getString(6);
            dbCallLog.timestamp = c.getLong(7);
            dbCallLog.note = c.getString(8);
            rawList.add(dbCallLog);
        }
        c.close();
        DataStore.closeDatabase();

        for (int i = 0; i < rawList.size(); i++) {

            CallLog rawLog = rawList.get(i);

            String name = rawLog.note;
            String note = rawLog.contactName;

            if (rawLog.durationSeconds != null) {

                Message contact = DataStore.getContact(context, rawLog.durationSeconds.toString());

                if (contact != null) {
                    String content = contact.content;
                    JSONObject jsonObject;
                    // If the content is not JSON or has no displayName, getString throws and the name
                    // read from the log row is kept.
                    try {
                        jsonObject = new JSONObject(content);
                        name = jsonObject.getString("displayName");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            CallLog.CallType callType = rawLog.type;

            // Both the date and time labels come from this one parsed value, each formatted with
            // the user's own pattern.
            long dateTime = DeviceUtils.parseLocalDateTime(rawLog.address);
            String dateLabel = DeviceUtils.formatLocalDate(dateTime, DeviceUtils.getDateFormatPattern(context));
            String timeLabel = DeviceUtils.formatLocalDate(dateTime, DeviceUtils.getTimeFormatPattern(context));
            // A negative value produces an empty duration label instead of a formatted one.
            String durationLabel = rawLog.timestamp >= 0 ? DeviceUtils.formatDuration(context, rawLog.timestamp, true) : "";

            CallLogEntry callLogEntry = new CallLogEntry(name, note, callType, dateLabel, timeLabel, durationLabel);
            entries.add(callLogEntry);
        }

        if (entries.size() == 0) {
            noCallLogView.setVisibility(View.VISIBLE);
            callLogList.setBackgroundResource(R.color.emptyView);
        } else {
            callLogList.setBackgroundResource(android.R.color.white);
            noCallLogView.setVisibility(View.GONE);
            callLogList.setVisibility(View.VISIBLE);
            callLogs.clear();
            // The list is cleared and refilled in place because the adapter holds this same list
            // object.
            callLogs.addAll(0, entries);
            callLogAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction("call_logs_synchronized");
        filter.addAction("call_logs_synchronized");
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(syncReceiver, filter);

        // The headers are rebuilt before the saved offset is applied, so the offset is checked
        // against the current list length.
        historyNavigation.loadHistory();

        if (historyNavigation.getHistoryHeaderList() != null) {

            // Converts the offset back to an index counted from the newest day. For example, 7
            // headers with offset 2 give index 4. An offset at or beyond the size jumps to today
            // and resets to 0.
            if (Prefs.historyDayOffset < historyNavigation.getHistoryHeaderList().size()) {
                historyNavigation.setHistoryHeaderIndex(
                        historyNavigation.getHistoryHeaderList().size() - Prefs.historyDayOffset - 1
                );
            } else {
                historyNavigation.setHistoryHeaderIndex(historyNavigation.getHistoryHeaderList().size() - 1);
                Prefs.historyDayOffset = 0;
            }
        }
        historyNavigation.updateButtons(getContext());
    }

    @Override
    public String getFragmentTag() {
        return "ChildCallLogFragment";
    }
}
