/*
 * Lists the applications of one device, or of every device when no device id was passed, and marks
 * each as blocked at all times or by named block schedules. onAttach reads the device id,
 * onCreateView builds the list and reads device state at once, and onResume starts an AppLoadTask
 * and registers a local receiver so each synchronization broadcast reloads the list; onPause
 * unregisters it. loadMembers and loadDeviceState fill shared fields (membersById, deviceBlocked,
 * hasBlockedApp, needsSupervision and others) that updateView and the row click listener then
 * read. These two methods run on the UI thread in onCreateView and on a worker thread in
 * doInBackground. Tapping a row opens the app's settings screen, or shows a warning dialog while
 * the device or an app is blocked.
 */
package app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.data.DeviceConfiguration;
import app.data.Profile;
import app.data.Record;
import app.db.DataStore;
import app.device.SessionState;
import app.dialog.WarningDialog;
import app.lock.JsonUtils;
import app.time.NetworkTimeSync;
import app.ui.AppItem;
import app.ui.ApplicationAdapter;
import app.util.AppPreferences;
import app.util.DeviceUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sollator.activity.SubAdminActivity;
import com.galdalia.security.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 起動アプリ一覧表示に使うフラグメントクラス。
 */
public class ChildAppListFragment extends BaseTaggedFragment {

  /**
   * Set in onAttach; the load task and the click listener use it instead of calling getContext().
   */
  public Context context;
  public LinearLayout mainLayout;
  public LinearLayout progressLayout;
  public TextView updateAppsText;
  public TextView disabledAppsText;
  public LinearLayout disabledAppsLayout;
  public ListView appList;
  public ApplicationAdapter adapter;
  public List<AppItem> appItems;
  /**
   * Holds at most one warning dialog: a blocked tap dismisses the previous one before creating
   * another, and updateView dismisses it when the list becomes non-interactive.
   */
  public WarningDialog lockDialog;

  /**
   * Set from the "AppUsage" and "AutoTimeZone" device configurations, and only for non-iOS
   * devices; either one shows the disabled-apps warning.
   */
  public boolean appListDisabled = false;
  public boolean autoTimeZoneDisabled = false;
  public boolean deviceBlocked = false;
  public boolean hasBlockedApp = false;
  /**
   * For an iOS device this is true when the device is not pending; it replaces the whole list with
   * an enrollment message.
   */
  public boolean needsSupervision = false;
  public boolean isIosDevice = false;

  /**
   * Stays 0 when no arguments were given, and the load task then lists applications for all
   * devices.
   */
  public long deviceId = 0;
  public String deviceName;
  /**
   * The ListView's own selector, saved so that updateView can restore it after switching to a
   * transparent one.
   */
  public Drawable listSelector;
  /**
   * Block schedule profiles keyed by id, rebuilt by loadMembers; used to resolve the ids stored in
   * each app's blockSchedules JSON.
   */
  public Map<Long, Profile> membersById;
  /**
   * Null until onResume and again after onDestroyView; onResume and syncReceiver replace it only
   * when no load is running.
   */
  public AppLoadTask loadTask;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    this.context = context;

    final Bundle args = getArguments();
    if (args != null) {
      deviceId = args.getLong("extra_device_id");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    appItems = new ArrayList<AppItem>();
    membersById = new HashMap<>();

    tagTracking = true;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_child_app_list, container, false);

    progressLayout = (LinearLayout) view.findViewById(R.id.child_app_progressbar);
    mainLayout = (LinearLayout) view.findViewById(R.id.child_app_main_ll);
    updateAppsText = (TextView) view.findViewById(R.id.child_app_update_app_tv);
    appList = (ListView) view.findViewById(R.id.child_app_list);
    // Captured before updateView can swap in the transparent selector.
    listSelector = appList.getSelector();
    appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on iOS devices are ignored completely.
        if (!isIosDevice) {
          if (!deviceBlocked && !hasBlockedApp) {
            // An unselected app opens only while the device's blocked-app records number fewer
            // than the order limit; with a limit of 5 and 5 records the tap does nothing. A
            // selected app always opens.
            if (!appItems.get(position).selected) {
              List<Record> dbApps = DataStore.listBlockedApplications(deviceId, context);
              int allowedAppsCount = AppPreferences.getOrderLimits(context).maxApplications;

              if (dbApps.size(  ) < allowedAppsCount) {
                openAppSettings(ChildAppListFragment.this, appItems.get(position).lastUsed);
              }
            } else {
              openAppSettings(ChildAppListFragment.this, appItems.get(position).lastUsed);
            }
            adapter.notifyDataSetChanged();
          } else {
            if (lockDialog != null && lockDialog.isShowing()) {
              lockDialog.dismiss();
            }
            lockDialog = new WarningDialog(ChildAppListFragment.this, R.string.device_currently_locked);
            lockDialog.setPositiveButton(R.string.ok, lockDialog.new DefaultButtonListener() {
              @Override
              public void onClick(View v) {
                lockDialog.dismiss();
              }
            });
            lockDialog.show();
          }
        }
      }
    });
    // The adapter shares the appItems list itself, so the task fills appItems in place and only
    // needs notifyDataSetChanged.
    adapter = new ApplicationAdapter(context, 0, appItems);
    appList.setAdapter(adapter);
    
    disabledAppsLayout = (LinearLayout) view.findViewById(R.id.child_app_list_disabled_ll);
    disabledAppsText = (TextView) view.findViewById(R.id.child_app_list_disabled_tv);

    // isIosDevice is derived from the locale here only; loadDeviceState never changes it.
    final SessionState device = DataStore.getDevice(getContext(), deviceId);
    if (device != null) {

      if (device.locale.contains("iOS")) {
        isIosDevice = true;
        needsSupervision = !device.pending;
      }
    }

    // Runs synchronously so the first layout already reflects the stored blocking state before the
    // background load finishes.
    loadMembers();
    loadDeviceState();

    adapter.selectionMode = deviceBlocked || hasBlockedApp;
    // updateView below picks the final background, so this red one holds only until then.
    appList.setBackgroundResource(R.drawable.red_device_blocked);
    adapter.notifyDataSetChanged();
    
    if (needsSupervision) {
      mainLayout.setVisibility(View.GONE);
      updateAppsText.setVisibility(View.VISIBLE);
      updateAppsText.setText(R.string.enroll_supervised_to_view_apps);
    } else {
      mainLayout.setVisibility(View.VISIBLE);
      updateAppsText.setVisibility(View.GONE);
    }

    updateView();

    return view;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (lockDialog != null) {
      lockDialog.dismiss();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // cancel(true) also keeps onPostExecute from running, so a finished load cannot touch the
    // views once they are gone.
    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }
  }

  @Override
  public void onPause() {
    // Pairs with the registration in onResume, so sync broadcasts stop reaching this fragment.
    LocalBroadcastManager.getInstance(context).unregisterReceiver(syncReceiver);
    super.onPause();
  }

  @Override
  public void onResume() {
    // A running task is kept, so resuming never starts a second concurrent load.
    if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
      loadTask = new AppLoadTask();
      loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    final LocalBroadcastManager lm = LocalBroadcastManager.getInstance(context);
    final IntentFilter localFilter = new IntentFilter();

    // Register syncronization-related actions
    localFilter.addAction("application_synchronized");
    localFilter.addAction("block_schedule_synchronized");
    localFilter.addAction("device_configuration_synchronized");
    localFilter.addAction("device_synchronized");
    localFilter.addAction("block_schedule_synchronized");

    lm.registerReceiver(syncReceiver, localFilter);

    super.onResume();
  }

  /**
   * A sync event that arrives during a load only sets restartRequested, and onPostExecute starts
   * the next load; otherwise a fresh task starts immediately. This keeps loads one at a time.
   */
  public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
    @SuppressWarnings("rawtypes")
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      if (action.equals("application_synchronized")
          || action.equals("block_schedule_synchronized")
          || action.equals("block_schedule_synchronized")
          || action.equals("device_configuration_synchronized")
          || action.equals("device_synchronized")) {
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
          loadTask.restartRequested = true;
        } else {
          loadTask = new AppLoadTask();
          loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
      }
    }
  };

  @SuppressWarnings("rawtypes")
  public class AppLoadTask extends AsyncTask {

    /**
     * Set by syncReceiver while this task runs; read once in onPostExecute to chain one more load.
     */
    public boolean restartRequested = false;

    @Override
    public void onPreExecute() {
      // The spinner appears only on an empty list, so refreshing an already filled list shows no
      // progress bar.
      if (appItems.isEmpty()) {
        progressLayout.setVisibility(View.VISIBLE);
      }
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<AppItem> doInBackground(Object... arg0) {
      List<Record> apps;
      List<AppItem> items;

      // Refreshes schedules and device flags before building items, so updateView in onPostExecute
      // sees current values.
      loadMembers();
      loadDeviceState();

      items = new ArrayList<>();

      if (deviceId != 0) {
        apps = DataStore.listApplicationsByDevice(deviceId, context, false);
      } else {
        apps = DataStore.listApplications(context, false);
      }

      // Collects schedule profile names and is reused across apps, cleared before each app with
      // active schedules.
      List<String> emails = new ArrayList<>();
      for (int i = 0; i < apps.size(); i++) {
        Record app = apps.get(i);

        Drawable icon = null;
        if (app.owner.iconData != null) {
          icon = DeviceUtils.bytesToDrawable(context, app.owner.iconData);
        }

        String state = "";
        boolean blocked = false;

        // An always-blocked app gets the "at all times" label, and its schedule-based blocked flag
        // stays false.
        if (app.isBlockedAlways()) {
          state = context.getResources().getString(R.string.at_all_times);
        } else {
          // Schedules count only when the app is marked blocked and its schedule list is present
          // and not the empty JSON array "[]".
          boolean isActive =
              app.blocked && app.blockSchedules != null && app.blockSchedules.compareTo("[]") != 0 ? true : false;

          if (isActive) {
            emails.clear();

            // Ids missing from membersById are skipped; the item is flagged blocked if any linked
            // schedule is active at the network time.
            List<String> ids = JsonUtils.parseStringList(app.blockSchedules);
            for (int j = 0; j < ids.size(); j++) {
              Profile member = membersById.get(Long.valueOf(ids.get(j)));
              if (member != null) {
                if (!emails.contains(member.name)) {
                  emails.add(member.name);
                }
                if (JsonUtils.isScheduleActive(member, NetworkTimeSync.getInstance(context).getNetworkTime())) {
                  blocked = true;
                }
              }
            }
            // Names are de-duplicated above, then sorted and joined; for example schedules named
            // Kid, Alice and Kid give "Alice, Kid".
            Collections.sort(emails);
            for (int k = 0; k < emails.size(); k++) {
              state += emails.get(k);
              if (k < emails.size() - 1) {
                state += ", ";
              }
            }
          }
        }
        items.add(new AppItem(icon, app.id, app.owner.name, state, app.owner.appIdentifier,
            app.blocked.booleanValue(), app.isBlockedAlways(), blocked));
      }
      return items;
    }

    @Override
    public void onPostExecute(Object result) {
      @SuppressWarnings("unchecked")
      List<AppItem> items = (List<AppItem>) result;
      // With an empty result the spinner stays visible if it was shown.
      if (progressLayout.getVisibility() == View.VISIBLE && items.size() > 0) {
        progressLayout.setVisibility(View.GONE);
      }

      // An empty result leaves the previous list unchanged instead of clearing it.
      if (items.size() > 0) {
        if (appItems.size() > 0) {
          appItems.clear();
        }
        appItems.addAll(0, items);
        adapter.notifyDataSetChanged();
      }
      updateView();

      if (restartRequested) {
        loadTask = new AppLoadTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      }
    }
  };

  /**
   * Does nothing when the device is not stored, so every flag keeps its previous value.
   */
  public final void loadDeviceState() {
    List<Profile> schedules;
    List<String> blockedMembers;

    final SessionState device = DataStore.getDevice(getContext(), deviceId);
    if (device != null) {

      // For iOS devices only supervision is updated; the two configuration flags keep their
      // earlier values.
      if (device.locale.contains("iOS")) {
        needsSupervision = !device.pending;
      } else {
        DeviceConfiguration appUsage = DataStore.getDeviceConfiguration(context, deviceId, "AppUsage");
        DeviceConfiguration timeZone = DataStore.getDeviceConfiguration(context, deviceId, "AutoTimeZone");

        appListDisabled = appUsage != null && appUsage.value.equalsIgnoreCase("Disabled");
        autoTimeZoneDisabled = timeZone != null && timeZone.value.equalsIgnoreCase("Disabled");
      }

      deviceBlocked = device.isIdle();
      hasBlockedApp = false;
      boolean hasPayload = device.hasPayload();

      // The owning member's name, used in the disabled-apps warning text.
      deviceName = DataStore.getMemberByDeviceId(deviceId, context).name;

      schedules = DataStore.listBlockSchedules(getContext());
      // The payload is parsed as a list of schedule id strings and compared using
      // String.valueOf(schedule.id).
      blockedMembers = JsonUtils.parseStringList(device.payload);
      for (Profile schedule : schedules) {
        // Only schedules whose id appears in the device payload count; once one is active the
        // flag stays true.
        if (hasPayload && !hasBlockedApp) {
          if (blockedMembers.contains(String.valueOf(schedule.id))) {
            hasBlockedApp =
                JsonUtils.isScheduleActive(schedule, NetworkTimeSync.getInstance(context).getNetworkTime());
          }
        }
      }
    }
  }

  /**
   * Fills membersById from the stored block schedules; it must run before items are built so that
   * schedule ids resolve to names.
   */
  public final void loadMembers() {
    List<Profile> members;

    members = DataStore.listBlockSchedules(getContext());

    // Rebuilt from scratch each call; a repeated id keeps the last profile.
    membersById.clear();
    for (Profile member : members) {
      membersById.put(member.id, member);
    }
  }

  /**
   * Applies the current flags to the views. Supervision hides the list; otherwise a blocked device
   * or app, or an iOS device, gets a transparent selector, a red background when the device is
   * blocked or (on non-iOS) an app is, and white for an unblocked iOS device.
   */
  public final void updateView() {
    if (needsSupervision) {
      mainLayout.setVisibility(View.GONE);
      updateAppsText.setVisibility(View.VISIBLE);
      updateAppsText.setText(R.string.enroll_supervised_to_view_apps);
    } else {
      mainLayout.setVisibility(View.VISIBLE);
      updateAppsText.setVisibility(View.GONE);

      if (deviceBlocked || hasBlockedApp || isIosDevice) {
        appList.setSelector(R.drawable.transparent);
        if (isIosDevice && !deviceBlocked) {
          appList.setBackgroundColor(Color.WHITE);
        } else {
          appList.setBackgroundResource(R.drawable.red_device_blocked);
        }

        if (lockDialog != null && lockDialog.isShowing()) {
          lockDialog.dismiss();
        }
      } else {
        TypedValue outValue = new TypedValue();
        getContext().getTheme()
            .resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        // 選択表示にするセレクタを設定する
        appList.setSelector(listSelector);
        appList.setBackgroundColor(Color.WHITE);
      }

      // Selection mode follows the two blocking flags only, not the iOS flag.
      adapter.selectionMode = deviceBlocked || hasBlockedApp;
      adapter.notifyDataSetChanged();
      
      // The app-usage warning wins over the auto time zone warning. The text is updated only when
      // deviceName is known, but the layout is shown either way.
      if (appListDisabled || autoTimeZoneDisabled) {
        if (deviceName != null) {
          String disabledDetailsText;

          if (appListDisabled) {
            disabledDetailsText =
                getString(R.string.application_list_warning, deviceName);
          } else {
            disabledDetailsText =
                getString(R.string.lock_apps_warning_auto_time_disabled, deviceName);
          }
          disabledAppsText.setText(disabledDetailsText);
        }
        disabledAppsLayout.setVisibility(View.VISIBLE);
      } else {
        disabledAppsLayout.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Starts SubAdminActivity with the fragment id, the application id and this fragment's device id
   * as extras; startActivityForResult with request code 20 sends the result back to this fragment.
   */
  public static void openAppSettings(ChildAppListFragment fragment, long applicationId) {
    Intent edit = new Intent(fragment.getContext(), SubAdminActivity.class);

    final Bundle arguments = new Bundle();
    arguments.putInt("fragment_id", 11);

    edit.putExtra("application_id", applicationId);
    edit.putExtra("device_id", fragment.deviceId);

    edit.putExtras(arguments);

    fragment.startActivityForResult(edit, 20);
  }

  /**
   * このFragmentの識別子を返す。
   */
  @Override
  public String getFragmentTag() {
    return "ChildAppListFragment";
  }
}
