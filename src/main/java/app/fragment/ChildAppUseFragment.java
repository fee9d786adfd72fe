/*
 * Shows one device's per-application usage totals for a day picked in a HistoryNavigation bar, and
 * expands a tapped row to list that application's individual sessions for the same day.
 * getHistoryHeaders supplies the day list, oldest first. onHistoryIndexChanged, the
 * HistoryListener callback, reads the selected header's date, sums usage per application and
 * refills appUseItems, the list the adapter was built on. onResume registers the sync receiver,
 * loads history, restores the selected day from Prefs.historyDayOffset and refreshes the
 * usage-disabled warning; onPause unregisters the receiver. The row click handler reads the
 * selected date again, so sessions and totals always come from the same day.
 */
package app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollator.ui.HistoryNavigation;
import com.galdalia.security.R;

import app.data.DeviceConfiguration;
import app.data.Link;
import app.data.Member;
import app.data.Record;
import app.db.DataStore;
import app.dbutil.ResultLists;
import app.time.NetworkTimeSync;
import app.ui.AppUsage;
import app.ui.ApplicationUseAdapter;
import app.ui.UsageSession;
import app.util.AnalyticsLogger;
import app.util.AppPreferences;
import app.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ChildAppUseFragment extends BaseTaggedFragment implements HistoryNavigation.HistoryListener {

	public Context context;

	public HistoryNavigation historyNav;
	public TextView noAppUseText;

	public LinearLayout disabledLayout;
	public ListView appUseList;
	/**
	 * Backing list shared with appUseAdapter; it must be changed in place, because assigning a new
	 * list would leave the adapter showing the old one.
	 */
	public List<AppUsage> appUseItems = new ArrayList<AppUsage>();
	public ApplicationUseAdapter appUseAdapter;
	public long deviceId = 0;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tagTracking = false;

		Bundle args = getArguments();
		if (args != null) {
			// Bundle.getLong returns 0 when the key is absent, so deviceId keeps the 0 default in
			// that case too.
			deviceId = args.getLong("extra_device_id");
		}

		// onHistoryIndexChanged clears and refills this same list instead of assigning a new one, then
		// notifies this adapter.
		appUseAdapter = new ApplicationUseAdapter(context, 0, appUseItems);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			// The fragment may still be created from its saved state, but there is no reason to try to
			// create its view hierarchy because it's not appearing.
			return null;
		}

		View v = inflater.inflate(R.layout.fragment_child_app_use, container, false);

		appUseList = (ListView) v.findViewById(R.id.child_app_use_list);
		appUseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Check if the detail is selected
				ApplicationUseAdapter.ApplicationUseViewHolder holder = (ApplicationUseAdapter.ApplicationUseViewHolder) view.getTag(R.id.application_use_list_holder_tag);
				if (holder.detailIconView.isSelected() == false) {
					// Get all the sessions if they have not been loaded already
					if (appUseItems.get(position).sessions == null || appUseItems.get(position).sessions.isEmpty()) {
						long applicationId = appUseItems.get(position).lastUsed;
						ArrayList<UsageSession> sessions = new ArrayList<UsageSession>();

						// Same yyyy-MM-dd string that onHistoryIndexChanged used, so the sessions
						// listed belong to the day whose total is shown.
						String date = historyNav.getHistoryHeaderList().get(historyNav.getHistoryHeaderIndex()).date;

						// Query usage links
						ArrayList<Link> usageLinks = ResultLists.openAndCreate(context);
						// Rows are matched by the local-time date of FromDate and ordered by
						// start; the Link fields are filled by column position, and subtitle and
						// label are later parsed as start and end times, so their order must stay
						// in step with APPLICATION_USE_COLUMNS.
						Cursor cursor = DataStore.database.query("ApplicationUse", DataStore.APPLICATION_USE_COLUMNS,
								"ApplicationId = ? AND date(FromDate, 'localtime') = ?",
								new String[]{String.valueOf(applicationId), date}, null, null, "FromDate ASC");
						while (cursor.moveToNext()) {
							Link link = new Link();
							link.id = cursor.getLong(0);
							link.ownerId = cursor.getLong(1);
							link.title = cursor.getString(2);
							link.subtitle = cursor.getString(3);
							link.label = cursor.getString(4);
							usageLinks.add(link);
						}
						cursor.close();
						DataStore.closeDatabase();
						// Create the application use session items
						for (Link link : usageLinks) {
							long startTime = DeviceUtils.parseLocalDateTime(link.subtitle);
							long endTime = DeviceUtils.parseLocalDateTime(link.label);

							String time = DeviceUtils.formatLocalDate(startTime, DeviceUtils.getTimeFormatPattern(context));

							// Calculate difference in milliseconds
							long diffInMs = endTime - startTime;
							String duration = "";
							int hours = (int) TimeUnit.MILLISECONDS.toHours(diffInMs);
							int minutes = (int) (TimeUnit.MILLISECONDS.toMinutes(diffInMs) - TimeUnit.HOURS.toMinutes(hours));
							int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(diffInMs) - TimeUnit.MINUTES.toSeconds(minutes) - TimeUnit.HOURS.toSeconds(hours));
							// Durations under one second also end up here and show an empty
							// string; 45,000 ms gives seconds only, 120,000 ms minutes only,
							// 90,000 ms minutes and seconds.
							if (hours == 0 && minutes == 0 && seconds == 0) {
								duration = "";
							} else if (hours == 0) {
								if (seconds != 0 && minutes == 0) {
									duration = context.getResources().getString(R.string.duration_sec_only, seconds);
								} else if (seconds == 0) {
									duration = context.getResources().getString(R.string.duration_min_only, minutes);
								} else {
									duration = context.getResources().getString(R.string.duration_min_sec, minutes, seconds);
								}
							} else {
								// hours serves both as the quantity that picks the plural form and
								// as the first format argument.
								duration = context.getResources().getQuantityString(R.plurals.duration_hour_min_sec, hours, hours, minutes, seconds);
							}

							sessions.add(new UsageSession(time, duration));
						}

						appUseItems.get(position).sessions = sessions;
					}

					// The model flag and the icon state are set together so the adapter's redraw
					// and the next tap agree on whether the row is open.
					appUseItems.get(position).expanded = true;
					holder.detailIconView.setSelected(true);
				} else {
					appUseItems.get(position).expanded = false;
					holder.detailIconView.setSelected(false);
				}

				appUseAdapter.notifyDataSetChanged();

				AnalyticsLogger.logNavigation("Show App Use Detail");
			}
		});

		historyNav = (HistoryNavigation) v.findViewById(R.id.child_app_use_hn);
		historyNav.setListener(this);
		historyNav.setGoogleAnalyticsLog("Navigate App Use History");

		noAppUseText = (TextView) v.findViewById(R.id.child_app_use_no_app_use);
		// Hidden until onHistoryIndexChanged finds no usage for the selected day.
		noAppUseText.setVisibility(View.GONE);

		disabledLayout = (LinearLayout) v.findViewById(R.id.child_app_use_disabled_ll);

		TextView disabledText = (TextView) v.findViewById(R.id.child_app_use_disabled_tv);

		// The warning text gets the member's name only when a member exists for this device;
		// otherwise the layout's own text stays.
		Member deviceMember = DataStore.getMemberByDeviceId(deviceId, context);
		if (deviceMember != null) {
			disabledText.setText(getResources().getString(R.string.application_use_warning, deviceMember.name));
		}

		appUseList.setAdapter(appUseAdapter);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registered here and unregistered in onPause, so the receiver only runs while the
		// fragment is resumed.
		LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
		IntentFilter filter = new IntentFilter();
		filter.addAction("application_use_synchronized");
		filter.addAction("device_configuration_synchronized");
		broadcaster.registerReceiver(syncReceiver, filter);

		historyNav.loadHistory();

		if (historyNav.getHistoryHeaderList() != null) {
			// historyDayOffset counts days back from the newest header, which is last in the list:
			// with 7 headers and offset 2 the index is 4. An offset past the list's range selects
			// the newest day and resets the offset to 0.
			if (Prefs.historyDayOffset >= historyNav.getHistoryHeaderList().size()) {
				historyNav.setHistoryHeaderIndex(historyNav.getHistoryHeaderList().size() - 1);
				Prefs.historyDayOffset = 0;
			} else {
				historyNav.setHistoryHeaderIndex(historyNav.getHistoryHeaderList().size() - 1 - Prefs.historyDayOffset);
			}
		}

		historyNav.updateButtons(getContext());

		updateDisabledWarning();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(syncReceiver);
		super.onPause();
	}

	public BroadcastReceiver syncReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A usage sync reloads the history and buttons; a configuration sync only re-evaluates
			// the disabled warning.
			if (intent.getAction().equals("application_use_synchronized")) {
				historyNav.loadHistory();
				historyNav.updateButtons(context);
			}
			else if (intent.getAction().equals("device_configuration_synchronized")) {
				updateDisabledWarning();
			}
		}
	};

	public final void updateDisabledWarning() {
		// Check if Apps is disabled
		DeviceConfiguration appUse = DataStore.getDeviceConfiguration(context, deviceId, "AppUsage");
		// The warning is shown only when an AppUsage configuration exists and its value is
		// "Disabled" in any letter case.
		if (appUse != null && appUse.value.equalsIgnoreCase("Disabled")) {
			disabledLayout.setVisibility(View.VISIBLE);
		} else {
			disabledLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onHistoryIndexChanged() {
		String date = historyNav.getHistoryHeaderList().get(historyNav.getHistoryHeaderIndex()).date;

		List<AppUsage> appUses = new ArrayList<AppUsage>();
		// Fetch the application use for the selected date
		ArrayList<DataStore.LongPair> usages = ResultLists.openAndCreate(context);
		// Sums ThruDate minus FromDate in seconds per application for this device on the selected
		// local day, skipping rows whose ThruDate is not above 0, and sorts by total descending,
		// then name case-insensitively. Filtering on a.DeviceId drops rows with no matching
		// Application, as an inner join would.
		Cursor cursor = DataStore.database.rawQuery("SELECT ApplicationId, sum(strftime('%s', ThruDate) - strftime('%s', FromDate)) AS sum FROM ApplicationUse au LEFT JOIN Application a ON au.ApplicationId=a.Id WHERE a.DeviceId= ? AND date(au.FromDate, 'localtime') = ? AND au.ThruDate > 0 GROUP BY ApplicationId ORDER BY sum DESC, a.Name COLLATE NOCASE ASC",
				new String[]{String.valueOf(deviceId), date});
		while (cursor.moveToNext()) {
			long applicationId = cursor.getLong(0);
			// Total in seconds, since strftime('%s') yields seconds, and passed as such to
			// formatDuration.
			long totalUse = cursor.getLong(1);
			usages.add(new DataStore.LongPair(applicationId, totalUse));
		}
		cursor.close();
		DataStore.closeDatabase();
		// Caches Application records by id so each is fetched from DataStore at most once per
		// refresh.
		Map<Long, Record> applicationMap = new HashMap<Long, Record>();
		for (int i = 0; i < usages.size(); i++) {
			DataStore.LongPair usage = usages.get(i);
			Record application;
			if (applicationMap.containsKey(usage.first)) {
				application = applicationMap.get(usage.first);
			} else {
				application = DataStore.getApplicationById(context, usage.first);
				if (application != null) {
					applicationMap.put(application.id, application);
				}
			}
			// Applications that can't be found are skipped, so the list can hold fewer items than
			// the query returned.
			if (application != null) {
				long icon = application.id;
				Drawable icondrawable = null;
				if (application.owner.iconData != null) {
					icondrawable = DeviceUtils.bytesToDrawable(context, application.owner.iconData);
				}
				String label = application.owner.name;
				long data = usage.second;
				String use = DeviceUtils.formatDuration(context, data, false);

				appUses.add(new AppUsage(use, data, null, label, icon, icondrawable));
			}
		}

		// On an empty day appUseItems is left as it was and the list is hidden, with the empty
		// message shown instead.
		if (appUses.size() == 0) {
			noAppUseText.setVisibility(View.VISIBLE);
			appUseList.setBackgroundResource(R.color.emptyView);
			appUseList.setVisibility(View.GONE);
		} else {
			appUseList.setBackgroundResource(android.R.color.white);
			noAppUseText.setVisibility(View.GONE);
			appUseList.setVisibility(View.VISIBLE);

			// Set the list items
			appUseItems.clear();
			// Inserting at 0 right after clear is the same as replacing the contents, keeping the
			// list the adapter holds.
			appUseItems.addAll(0, appUses);
			appUseAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public List<HistoryNavigation.HistoryHeader> getHistoryHeaders() {
		// Days are counted back from the network time rather than the device clock.
		long currentTime = NetworkTimeSync.getInstance(context).getNetworkTime();
		int limitHistoryDays = AppPreferences.getOrderLimits(context).historyDays;

		List<HistoryNavigation.HistoryHeader> dateList = new ArrayList<HistoryNavigation.HistoryHeader>();

		// With limitHistoryDays 7, i runs 6 down to 0, so the list goes oldest to today and today
		// is the last header, which the index arithmetic in onResume relies on.
		for (int i = limitHistoryDays - 1; i >= 0; i--) {
			long time = currentTime - i * DeviceUtils.millisPerDay;

			// Formatted in the default time zone to match the date(..., 'localtime') comparisons
			// in both queries.
			String date = DeviceUtils.formatDateInDefaultZone(time, "yyyy-MM-dd");
			String day = DeviceUtils.relativeDayLabel(context, time);

			HistoryNavigation.HistoryHeader histHead = new HistoryNavigation.HistoryHeader(day, date);
			dateList.add(histHead);
		}

		return dateList;
	}

	@Override
	public String getFragmentTag() {
		return "ChildAppUseFragment";
	}
}
