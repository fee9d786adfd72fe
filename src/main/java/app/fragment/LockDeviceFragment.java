/*
 * Shows the lock state of one device: temporarily unlocked for a number of seconds, governed by
 * block schedules, locked or unlocked, along with configuration warnings and an enroll or upgrade
 * notice. loadDeviceState reads the device, its member, block schedules and configuration from
 * DataStore into fields, and updateView turns those fields into the views. Both are synchronized
 * on the fragment, so a background LoadDeviceTask and a view update don't interleave. onCreateView
 * runs both once on the main thread; onResume and the sync broadcasts then start LoadDeviceTask on
 * the thread pool, whose onPostExecute calls updateView. The block button opens SubAdminActivity
 * with fragment id 11 and this device id.
 */
package app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollator.activity.SubAdminActivity;
import com.galdalia.security.R;

import app.data.DeviceConfiguration;
import app.data.Member;
import app.data.Profile;
import app.db.DataStore;
import app.device.SessionState;
import app.lock.JsonUtils;
import app.text.TextFormatter;
import app.time.NetworkTimeSync;
import app.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockDeviceFragment extends BaseTaggedFragment {

	public Context context;

	public ImageView statusIcon;
	public LinearLayout statusLayout;
	public TextView statusTitle, infoText1, infoText2, updateAppText;
	public Button blockButton;

	public LinearLayout warningLayout;
	public TextView warningText;

	public String deviceName = null;
	public boolean unlocked = false;
	public boolean locked = false;
	public boolean unlockedTimed = false;
	/**
	 * Copied from device.retries and read as a number of seconds by updateView.
	 */
	public Integer unlockSeconds = null;
	public boolean hasBlockSchedules;
	public boolean scheduleActive = false;
	public String scheduleNames;
	public String scheduleJson;
	/**
	 * Maps every listed block schedule id to its name; filled by loadDeviceState and read by
	 * updateView to name inactive schedules.
	 */
	public Map<Long, String> scheduleNameById;

	public boolean iosDevice = false;
	public boolean notSupervised = false;
	public boolean oldAppVersion;

	public long deviceId = 0;

	public boolean appUsageDisabled = false;
	public boolean autoTimeDisabled = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;

		Bundle args = getArguments();
		if (args != null) {
			// Read in onAttach so deviceId is set before onCreateView runs its first synchronous
			// load.
			deviceId = args.getLong("extra_device_id");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Created before onCreateView, whose loadDeviceState clears and refills it.
		scheduleNameById = new HashMap<Long, String>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_lock_device, container, false);

		statusIcon = (ImageView) v.findViewById(R.id.fragment_lock_device_iv);
		statusLayout = (LinearLayout) v.findViewById(R.id.fragment_lock_device_ll);
		updateAppText = (TextView) v.findViewById(R.id.fragment_lock_device_update_app_tv);
		statusTitle = (TextView) v.findViewById(R.id.fragment_lock_device_desc_tv);
		infoText1 = (TextView) v.findViewById(R.id.fragment_lock_device_info_1_tv);
		infoText2 = (TextView) v.findViewById(R.id.fragment_lock_device_info_2_tv);
		blockButton = (Button) v.findViewById(R.id.fragment_lock_device_block_bt);
		
		warningLayout = (LinearLayout) v.findViewById(R.id.fragment_lock_device_warning_ll);
		warningText = (TextView) v.findViewById(R.id.fragment_lock_device_warning_tv);

		blockButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				long block_id = deviceId;
				Intent intent = new Intent(getContext(), SubAdminActivity.class);
				Bundle args = new Bundle();
				args.putInt("fragment_id", 11);
				args.putLong("device_id", block_id);
				intent.putExtras(args);
				startActivityForResult(intent, 0);
			}
		});

		// The first load runs on the main thread so the view shows the stored state at once; later
		// refreshes go through LoadDeviceTask.
		loadDeviceState();
		updateView();

		return v;
	}

	public class LoadDeviceTask extends AsyncTask<Void, Void, Void> {
		@Override
		public Void doInBackground(Void... params) {

			// Runs off the main thread; the fields it writes are read by updateView on the main
			// thread, which is why both methods are synchronized.
			loadDeviceState();

			return null;
		}

		@Override
		public void onPostExecute(Void param) {
			updateView();
		}
	}

	public synchronized void loadDeviceState() {
		SessionState device = DataStore.getDevice(getContext(), deviceId);
		// With no stored device every field keeps its previous value, the declared defaults on the
		// first load.
		if (device == null) {
			return;
		}

		Member deviceMember = DataStore.getMemberByDeviceId(deviceId, context);
		deviceName = deviceMember != null ? deviceMember.name : null;

		// Example: synced with retries 5400 gives unlocked false and unlockedTimed true, a timed
		// unlock of 1 h 30 min; not synced gives unlocked true whatever retries holds.
		unlocked = device.synced == false;
		locked = device.isIdle();
		hasBlockSchedules = device.hasPayload();
		unlockedTimed = device.synced && device.retries != null && device.retries > 0;
		unlockSeconds = device.retries;
		scheduleActive = false;
		if( hasBlockSchedules ) {
			scheduleJson = device.payload;
			scheduleNames = null;
			ArrayList<String> names = new ArrayList<String>();
			List<Profile> schedules = DataStore.listBlockSchedules(getContext());
			// Ids from the payload are compared as strings with each schedule's id.
			List<String> scheduleIds = JsonUtils.parseStringList(device.payload);
			scheduleNameById.clear();
			for( Profile schedule: schedules ) {
				scheduleNameById.put(schedule.id, schedule.name);
				String id = String.valueOf(schedule.id);
				if( scheduleIds.contains(id) ) {
					// Only schedules listed in the payload count, checked against network time;
					// scheduleActive becomes true if any one of them is active now.
					boolean active = JsonUtils.isScheduleActive(schedule,
							NetworkTimeSync.getInstance(context).getNetworkTime());
					names.add(schedule.name);
					if( active ) {
						scheduleActive = true;
					}
				}
			}
			// Names are sorted and joined with ", ", so ["Night", "Homework"] becomes "Homework,
			// Night".
			scheduleNames = "";
			Collections.sort(names);
			for( int i = 0; i < names.size(); i++ ) {
				scheduleNames = scheduleNames.concat(names.get(i));
				if( i < names.size() - 1 ) {
					scheduleNames = scheduleNames.concat(", ");
				}
			}
		}

		// check old app version
		notSupervised = false;
		// notSupervised and oldAppVersion are reset on every load; iosDevice is only ever set to
		// true here, and the two configuration flags are only recomputed on the non-iOS path.
		oldAppVersion = false;
		// The platform is detected by "iOS" appearing in device.locale.
		if (device.locale.contains("iOS")) {
			/*
			 * PENDING is false if device is supervised.
			 */
			notSupervised = !device.pending;
			iosDevice = true;
		} else {
			// check if Apps is disabled
			DeviceConfiguration appUse = DataStore.getDeviceConfiguration(context, deviceId, "AppUsage");
			appUsageDisabled = appUse != null && appUse.value.equalsIgnoreCase("Disabled");
			DeviceConfiguration autoTime = DataStore.getDeviceConfiguration(context, deviceId, "AutoTimeZone");
			autoTimeDisabled = autoTime != null && autoTime.value.equalsIgnoreCase("Disabled");
			
			// device.region holds the app version string compared against 1.69.1.
			String version = device.region;
			if(DeviceUtils.isVersionOlderThan(version, "1.69.1")) {
				oldAppVersion = true;
			}
		}
	}

	public BroadcastReceiver syncReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("device_configuration_synchronized")) {
				// Both actions start the same full reload, replacing loadTask with a new task.
				loadTask = new LoadDeviceTask();
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			else if (intent.getAction().equals("device_synchronized")) {
				loadTask = new LoadDeviceTask();
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	};
	public LoadDeviceTask loadTask;

	public final synchronized void updateView() {
		// The enroll-supervised message takes precedence over the upgrade message when both flags
		// are set.
		if (notSupervised || oldAppVersion) {
			updateAppText.setText(notSupervised ? R.string.enroll_supervised_to_lock_device : R.string.upgrade_supervised_to_lock_device);
			updateAppText.setVisibility(View.VISIBLE);

			statusLayout.setVisibility(View.GONE);

			warningLayout.setVisibility(View.GONE);
		} else {
			infoText1.setVisibility(View.GONE);
			updateAppText.setVisibility(View.GONE);

			statusLayout.setVisibility(View.VISIBLE);

			// Check if Apps is disabled
			if ((!iosDevice && appUsageDisabled) || autoTimeDisabled) {
				if (deviceName != null) {
					String msg;
					if(appUsageDisabled) {
						msg = getString(R.string.application_list_warning, deviceName);
					} else {
						msg = getString(R.string.lock_apps_warning_auto_time_disabled, deviceName);
					}
					warningText.setText(msg);
				}
				warningLayout.setVisibility(View.VISIBLE);
			} else {
				warningLayout.setVisibility(View.GONE);
			}

			// Example: unlockSeconds 5400 gives hour 1 and minute (5400 % 3600) / 60 = 30; 3599
			// gives 0 h 59 min, with leftover seconds dropped.
			if (unlockedTimed && unlockSeconds != null) {
				showOkIcon();
				statusLayout.setBackgroundResource(R.color.okLight);

				int hour = (int) (unlockSeconds / 3600);
				int minute = (int) ((unlockSeconds % 3600) / 60);

				Resources resources = getResources();
				float padding = 30f;
				// 30 dp is converted to pixels for the current screen density; the top padding set
				// here is replaced by the 10 dp top padding a few lines below.
				float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, resources.getDisplayMetrics());

				padding = 30f;
				float bottomPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding, resources.getDisplayMetrics());

				infoText2.setPadding(0, (int) pixels, 0, (int) bottomPixels);

				String durationString = DeviceUtils.formatBlockTimeLimit(context, hour, minute);
				statusTitle.setText(R.string.device_unlocked);
				infoText1.setText(durationString);
				infoText1.setVisibility(View.VISIBLE);

				float topPadding = 10f;
				float topPixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, topPadding, resources.getDisplayMetrics());

				infoText2.setPadding(0, (int) topPixels, 0, (int) bottomPixels);
				infoText2.setText(R.string.unlocked_device_info);

				statusTitle.setText(R.string.device_unlocked);
			}
			// Checked after the timed-unlock block, so schedules override its title, background
			// and infoText2; otherwise locked is checked before unlocked.
			if( hasBlockSchedules ) {
				String infoText = null;
				statusLayout.setBackgroundResource(R.color.warningLight);
				if( scheduleActive ) {
					infoText = getString(R.string.device_locked_schedule_active_info);
					statusTitle.setText(R.string.device_locked_schedule);
					infoText = infoText + "\n" + scheduleNames;
					statusIcon.setImageResource(R.drawable.scheduled_lock);
					statusIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.warning, null));
				} else {
					infoText = getString(R.string.device_locked_schedule_inactive_info);
					statusTitle.setText(R.string.device_unlocked);
					// list schedules
					ArrayList<String> names = new ArrayList<String>();
					try {
						// Each payload entry's blockScheduleId is mapped to a known name; unknown
						// ids and duplicate names are skipped, and a JSONException keeps whatever
						// names were gathered before it.
						JSONArray payload = new JSONArray(scheduleJson);
						for( int i = 0; i < payload.length(); i++ ) {
							JSONObject json = payload.getJSONObject(i);
							String id = json.getString("blockScheduleId");
							String name = scheduleNameById.get(Long.valueOf(id));
							if( name != null && !names.contains(name) ) {
								names.add(name);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					StringBuilder sb = TextFormatter.newBuilder(infoText);
					String ids = "";
					// Example: names ["B", "A"] append "\nA, B" after the inactive-schedule text;
					// with no names nothing is appended.
					if( names.size() > 0 ) {
						ids = ids.concat("\n");
						Collections.sort(names);
						for( int i = 0; i < names.size(); i++ ) {
							ids = ids.concat(names.get(i));
							if( i < names.size() - 1 ) {
								ids = ids.concat(", ");
							}
						}
					}
					sb.append(ids);
					infoText = sb.toString();
					statusIcon.setImageResource(R.drawable.no_block);
					statusIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.ok, null));
				}
				infoText2.setText(infoText);
			} else if (locked) {
				statusTitle.setText(R.string.device_locked);
				infoText2.setText(getString(R.string.locked_device_info));

				statusIcon.setImageResource(R.drawable.ic_block);
				statusLayout.setBackgroundResource(R.color.warningLight);
				statusIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.warning, null));
			} else if (unlocked) {
				showOkIcon();
				statusLayout.setBackgroundResource(R.color.okLight);
				statusTitle.setText(R.string.device_unlocked);
				infoText2.setText(R.string.unlocked_device_info);
			}
		}
	}

	public final void showOkIcon() {
		statusIcon.setImageResource(R.drawable.ic_no_block);
		statusIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.ok, null));
	}

	@Override
	public void onStop() {
		super.onStop();

		// Cancelled on stop and on view destruction so onPostExecute doesn't update views that are
		// stopped or gone. The cancelled task is dropped, so onResume starts a new load.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cancelled here as well, so a load still running after the view is destroyed does not
		// reach updateView's views.
		if (loadTask != null) {
			loadTask.cancel(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new load starts only when none exists or the last one finished, so a running load
		// isn't duplicated.
		if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadTask = new LoadDeviceTask();
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(context);
		IntentFilter filter = new IntentFilter();
		filter.addAction("application_synchronized");
		filter.addAction("device_configuration_synchronized");
		// Subscribes to the configuration and device sync actions that onReceive reloads on, plus
		// application_synchronized.
		filter.addAction("device_synchronized");
		broadcaster.registerReceiver(syncReceiver, filter);
	}

	@Override
	public void onPause() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(syncReceiver);

		super.onPause();
	}

	@Override
	public String getFragmentTag() {
		return "LockDeviceFragment";
	}
}
