package app.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sollator.ui.HistoryNavigation;
import com.galdalia.security.R;

import app.db.DataStore;
import app.dbutil.ResultLists;
import app.ui.WebActivityAdapter;
import app.ui.WebActivityItem;
import app.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pages one device visited on a single day, newest first. The day headers, the kept
 * day and the navigation bar work as in the call log, so they are taken from it.
 */
public class ChildWebActivityFragment extends ChildCallLogFragment {

    public WebActivityAdapter webActivityAdapter;
    public List<WebActivityItem> webActivities = new ArrayList<>();

    public ListView webActivityList;
    public TextView noWebActivityView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webActivityAdapter = new WebActivityAdapter(context, 0, webActivities);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View root = inflater.inflate(R.layout.fragment_child_web_activity, container, false);

        webActivityList = (ListView) root.findViewById(R.id.child_web_activity_list);
        noWebActivityView = (TextView) root.findViewById(R.id.child_web_activity_no_web_activity);
        webActivityList.setAdapter(webActivityAdapter);

        historyNavigation = (HistoryNavigation) root.findViewById(R.id.child_web_activity_hn);
        historyNavigation.setListener(this);
        historyNavigation.setGoogleAnalyticsLog("Navigate Web Activity History");

        return root;
    }

    @Override
    public void onHistoryIndexChanged() {
        Prefs.historyDayOffset = historyNavigation.getHistoryHeaderList().size() - historyNavigation.getHistoryHeaderIndex() - 1;
        String date = historyNavigation.getHistoryHeaderList().get(historyNavigation.getHistoryHeaderIndex()).date;

        // Visits of the selected local day for this device, newest first
        List<WebActivityItem> items = ResultLists.openAndCreate(context);
        Cursor c = DataStore.database.query("WebActivity", new String[]{"Title", "Domain", "Url", "CreationTime", "Blocked"},
                "date(CreationTime, 'localtime') = ? AND DeviceId = ?",
                new String[]{date, String.valueOf(deviceId)}, null, null, "CreationTime DESC");
        while (c.moveToNext()) {
            String time = DeviceUtils.formatLocalDate(DeviceUtils.parseLocalDateTime(c.getString(3)),
                    DeviceUtils.getTimeFormatPattern(context));
            items.add(new WebActivityItem(c.getString(0), c.getString(1), c.getString(2), time, null, c.getInt(4) != 0));
        }
        c.close();
        DataStore.closeDatabase();

        boolean empty = items.size() == 0;
        noWebActivityView.setVisibility(empty ? View.VISIBLE : View.GONE);
        webActivityList.setVisibility(empty ? View.GONE : View.VISIBLE);
        webActivities.clear();
        webActivities.addAll(items);
        webActivityAdapter.notifyDataSetChanged();
    }

    @Override
    public String getFragmentTag() {
        return "ChildWebActivityFragment";
    }
}
