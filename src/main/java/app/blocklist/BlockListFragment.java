/*
 * Lets the user choose how one application or device is blocked: not at all, always, by a daily
 * time limit, or by chosen schedules, and then saves that choice. onCreateView reads the stored
 * record through DataStore, binds four option rows and preselects one of them. LoadScheduleTask
 * reloads the record and the schedule list off the main thread, on resume and on sync broadcasts.
 * It then reconciles the selectedIds, pendingAdds and pendingRemoves lists, which the schedule
 * rows share. The Save action builds an Update or AppInfo request from the shared flags
 * blockEnabled, isAlwaysBlocked, hasSchedules and usesTimeLimit. It may ask for confirmation, and
 * then applyBlock stores the request through AppStore, starts SynchronizerService and navigates
 * up.
 */
package app.blocklist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppInfo;
import app.data.Profile;
import app.data.Record;
import app.data.Update;
import app.db.AppStore;
import app.db.DataStore;
import app.device.SessionState;
import app.dialog.TimeDialog;
import app.dialog.WarningDialog;
import app.fragment.BaseTaggedFragment;
import app.ui.ScheduleOptionsAdapter;
import app.ui.ScheduleOptionsAdapter.ScheduleOption;
import app.util.AnalyticsLogger;
import app.util.DeviceUtils;

import com.sollator.service.SynchronizerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockListFragment extends BaseTaggedFragment
        implements ScheduleOptionsAdapter.ScheduleOptionListener,
        BlockScheduleTask.OnBlockScheduleProcessedListener {

    /**
     * Zero marks the time limit hours or minutes as not chosen. An unset part adds nothing in
     * getTimeLimitSeconds, and clearTimeLimitStyle resets both parts to this value.
     */
    public static final int UNSET_VALUE = 0;

    /**
     * Codes for the four option rows, passed to applyOptionStyle and kept in selectedOption across
     * pause and view restore. Only equality checks use them, so their numeric order carries no
     * meaning.
     */
    private static final int NO_BLOCK = 1;
    private static final int TIME_LIMIT = 4;
    private static final int SCHEDULE_BLOCK = 3;
    private static final int ALWAYS_BLOCK = 2;

    /**
     * Kind of record this screen edits, chosen in onCreateView from whichever id argument is
     * non-zero; the application id is checked first.
     */
    public static final int APPLICATION_BLOCK = 1;
    public static final int DEVICE_BLOCK = 2;
    /**
     * Used only by buildScheduleJson to build the end-of-day time for a schedule that crosses
     * midnight.
     */
    private static final int MAX_TIME_LIMIT_HOURS = 23;
    private static final int MAX_TIME_LIMIT_MINUTES = 59;


    /**
     * Dialog currently on screen. showBlockConfirmDialog, showUpdateRequiredDialog and the unblock
     * prompt dismiss the previous one before replacing it, and onDestroy dismisses whatever
     * remains.
     */
    public WarningDialog currentDialog;
    
    /**
     * Both flags come from comparing the device record's region field with version strings, in
     * onCreateView and again in LoadScheduleTask. isOlderThan184 makes the schedule row open the
     * update-required dialog for devices.
     */
    public boolean isOlderThan184 = false;
    public boolean isOlderThan191 = false;
    /**
     * Schedule ids stored on the record; LoadScheduleTask.onPostExecute clears and refills this
     * list from the record's JSON on each reload.
     */
    public List<String> selectedIds;
    public long applicationId;
    public long deviceId;
    public ScheduleListener editListener;
    /**
     * These flags mirror the current row selection: each select method sets them, and the Save
     * handler builds its request from them.
     */
    public boolean blockEnabled = false;
    public boolean isAlwaysBlocked = false;
    public int selectedOption = 0;
    public Record appSchedule = null;
    public SessionState deviceSchedule = null;
    public boolean hasSchedules = false;
    /**
     * Schedules keyed by id, rebuilt on every reload; buildScheduleJson reads it to add time and
     * day fields for applications.
     */
    public Map<Long, Profile> scheduleMap;
    /**
     * pendingAdds holds the ids that Save writes as the record's schedule list. An id seen for the
     * first time in the stored record goes into both initialSchedules and pendingAdds.
     * initialSchedules and pendingRemoves stop that id from being added again on later reloads.
     */
    public List<String> pendingRemoves = null;
    public List<String> initialSchedules = null;
    public List<String> pendingAdds = null;
    public List<ScheduleOption> scheduleItems;
    public ScheduleOptionsAdapter scheduleAdapter;
    public RecyclerView scheduleList;
    public int lockType;
    public boolean usesTimeLimit = false;
    public LoadScheduleTask loadTask;
    public ImageView scheduleIcon;
    public TextView scheduleTitle;
    public ImageView alwaysIcon;
    public TextView alwaysTitle;
    public ImageView noBlockIcon;
    public TextView noBlockTitle;
    public LinearLayout scheduleLayout;
    public LinearLayout alwaysBlockLayout;
    public LinearLayout noBlockLayout;
    public AppCompatRadioButton noBlockRadio;
    public AppCompatRadioButton alwaysRadio;
    public AppCompatRadioButton timeLimitRadio;
    public AppCompatRadioButton scheduleRadio;
    public LinearLayout timeLimitLayout;
    public ImageView timeLimitIcon;
    public TextView timeLimitTitle;
    /**
     * When set, the matching schedule row is shown selected, and on the next reload its id is
     * added to both pending lists and the field is cleared.
     */
    public Long highlightedScheduleId;
    /**
     * Set by any user click on a row. Once true, reloads stop resetting the selection from the
     * stored record.
     */
    public boolean userChanged = false;
    public boolean isIos = false;
    /**
     * Chosen time limit parts. Stored seconds are split back into these, and clearTimeLimitStyle
     * resets both parts to UNSET_VALUE.
     */
    public int timeLimitHours = UNSET_VALUE;
    public int timeLimitMinutes = UNSET_VALUE;
    /**
     * Requests built by the Save handler and written by saveDeviceLockAndSync or
     * saveAppLockAndSync; applyBlock picks the one that matches lockType.
     */
    public Update deviceLockRequest;
    public AppInfo appLockRequest;
    /**
     * Copies of the record as first loaded by LoadScheduleTask. They are set only while still
     * null, so later reloads keep the first state.
     */
    public Record savedAppSchedule;
    public SessionState savedDeviceSchedule;

    /**
     * Registered only between onResume and onPause. Any of the three sync actions starts a new
     * LoadScheduleTask and replaces the reference in loadTask; an earlier task is not cancelled.
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ( (intent.getAction() != null && intent.getAction().equals("device_synchronized")) ||
                    intent.getAction().equals("application_synchronized") ||
                    intent.getAction().equals("block_schedule_synchronized")) {
                loadTask = new LoadScheduleTask(applicationId, deviceId);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    };

    /**
     * Reads both ids before onCreateView uses them; with no arguments both stay zero. The host
     * context must implement ScheduleListener, or attaching fails with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            applicationId = args.getLong("extra_application_id");
            deviceId = args.getLong("extra_device_id");
        }
        try {
            editListener = (ScheduleListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement IOnEditScheduleListener");
        }
    }

    /**
     * The id lists are created here, once per fragment instance, before any LoadScheduleTask can
     * fill them. Because of that, pending changes outlive a re-created view.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        pendingRemoves = new ArrayList<String>();
        initialSchedules = new ArrayList<String>();
        pendingAdds = new ArrayList<String>();
        selectedIds = new ArrayList<String>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds the four rows, which reuse one included layout, then sets their texts and
        // listeners, and only then preselects a row. The order matters because every select method
        // touches all four radios, so they must all be bound first.
        View view = inflater.inflate(com.galdalia.security.R.layout.fragment_lock_list, container, false);

        setHasOptionsMenu(true);
        SessionState deviceRecord = DataStore.getDevice(requireContext(), deviceId);
        if (deviceRecord != null) {
            // The locale field is searched for the text iOS. When it is found, the schedule row
            // and the time-limit row are never made visible.
            isIos = deviceRecord.locale.contains("iOS");
            isOlderThan184 = DeviceUtils.isVersionOlderThan(deviceRecord.region, "1.84.1");
            isOlderThan191 = DeviceUtils.isVersionOlderThan(deviceRecord.region, "1.91.1");
        }

        scheduleList = view.findViewById(com.galdalia.security.R.id.fragment_schedule_list_rv);
        scheduleItems = new ArrayList<>();
        scheduleAdapter = new ScheduleOptionsAdapter(requireContext(), scheduleItems, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        scheduleList.setLayoutManager(layoutManager);
        scheduleList.setAdapter(scheduleAdapter);

        ColorStateList radioColors = ContextCompat.getColorStateList(getActivity(), com.galdalia.security.R.color.radio_button_block_schedule);
        // An application counts as always blocked only when its stored schedule JSON is exactly
        // the text "[]". For a device, isIdle decides, and the synced field stands for the blocked
        // state.
        if (applicationId != 0) {
            lockType = APPLICATION_BLOCK;
            appSchedule = DataStore.getApplicationById(requireContext(), applicationId);
            boolean alwaysBlocked = appSchedule.blockSchedules != null && appSchedule.blockSchedules.equals("[]");
            blockEnabled = appSchedule.blocked;
            isAlwaysBlocked = alwaysBlocked;

        } else if (deviceId != 0) {

            lockType = DEVICE_BLOCK;
            deviceSchedule = deviceRecord;
            boolean alwaysBlocked = deviceSchedule.isIdle();
            blockEnabled = deviceSchedule.synced;
            isAlwaysBlocked = alwaysBlocked;
            // The time limit counts as on when the stored retries value is positive. It also
            // counts as on when the hour or minute fields still hold a limit from an earlier view
            // of this same fragment instance.
            usesTimeLimit = (deviceSchedule.retries != null && deviceSchedule.retries > 0) ||
                    (getTimeLimitHours() != null && getTimeLimitHours() > 0) ||
                    (getTimeLimitMinutes() != null && getTimeLimitMinutes() > 0);
        }

        // Schedules count as present when the stored JSON is non-null and not the literal text
        // "[]": payload for a device, blockSchedules for an application.
        boolean hasSched = (lockType == DEVICE_BLOCK && deviceSchedule.payload != null &&
                deviceSchedule.payload.compareTo("[]") != 0) || (lockType == APPLICATION_BLOCK &&
                appSchedule.blockSchedules != null && appSchedule.blockSchedules.compareTo("[]") != 0);
        hasSchedules = hasSched;
        noBlockLayout = view.findViewById(com.galdalia.security.R.id.fragment_lock_list_no_block);
        alwaysBlockLayout = view.findViewById(com.galdalia.security.R.id.fragment_lock_list_block_all_time);
        timeLimitLayout = view.findViewById(com.galdalia.security.R.id.fragment_lock_list_block_by_time);
        scheduleLayout = view.findViewById(com.galdalia.security.R.id.fragment_lock_list_schedule_lock);
        noBlockTitle = noBlockLayout.findViewById(com.galdalia.security.R.id.lock_list_title_tv);
        noBlockRadio = noBlockLayout.findViewById(com.galdalia.security.R.id.lock_list_radio_button);
        // API 22 and above tint through the view method and API levels below 21 through the compat
        // helper; on API 21 neither call runs.
        if (Build.VERSION.SDK_INT >= 22) {
            noBlockRadio.setButtonTintList(radioColors);
        } else if (Build.VERSION.SDK_INT < 21) {
            CompoundButtonCompat.setButtonTintList(noBlockRadio, radioColors);
        }
        noBlockIcon = noBlockLayout.findViewById(com.galdalia.security.R.id.lock_list_lock_icon_iv);
        noBlockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userChanged = true;
                selectNoBlock();
            }
        });

        alwaysTitle = alwaysBlockLayout.findViewById(com.galdalia.security.R.id.lock_list_title_tv);
        alwaysIcon = alwaysBlockLayout.findViewById(com.galdalia.security.R.id.lock_list_lock_icon_iv);
        alwaysIcon.setImageResource(com.galdalia.security.R.drawable.ic_block);
        alwaysRadio = alwaysBlockLayout.findViewById(com.galdalia.security.R.id.lock_list_radio_button);
        if (Build.VERSION.SDK_INT >= 22) {
            alwaysRadio.setButtonTintList(radioColors);
        } else if (Build.VERSION.SDK_INT < 21) {
            CompoundButtonCompat.setButtonTintList(alwaysRadio, radioColors);
        }
        alwaysBlockLayout.setOnClickListener(new RefreshClickListener(this));
        timeLimitTitle = timeLimitLayout.findViewById(com.galdalia.security.R.id.lock_list_title_tv);
        timeLimitIcon = timeLimitLayout.findViewById(com.galdalia.security.R.id.lock_list_lock_icon_iv);
        timeLimitIcon.setImageResource(com.galdalia.security.R.drawable.time_limit_lock);
        timeLimitRadio = timeLimitLayout.findViewById(com.galdalia.security.R.id.lock_list_radio_button);
        if (Build.VERSION.SDK_INT >= 22) {
            timeLimitRadio.setButtonTintList(radioColors);
        } else if (Build.VERSION.SDK_INT < 21) {
            CompoundButtonCompat.setButtonTintList(timeLimitRadio, radioColors);
        }
        // The time limit option is only offered for non-iOS devices
        if (!isIos && lockType == DEVICE_BLOCK) {
            timeLimitLayout.setVisibility(View.VISIBLE);
            timeLimitLayout.setOnClickListener(new ToggleItemClickListener(this));
            

            // Radio Button Click Listener:

            timeLimitRadio.setOnClickListener(new ToggleClickListener(this));
            
        }


        scheduleTitle = scheduleLayout.findViewById(com.galdalia.security.R.id.lock_list_title_tv);
        scheduleIcon = scheduleLayout.findViewById(com.galdalia.security.R.id.lock_list_lock_icon_iv);
        scheduleIcon.setImageResource(com.galdalia.security.R.drawable.scheduled_lock);
        scheduleRadio = scheduleLayout.findViewById(com.galdalia.security.R.id.lock_list_radio_button);
        if (Build.VERSION.SDK_INT >= 22) {
            scheduleRadio.setButtonTintList(radioColors);
        } else if (Build.VERSION.SDK_INT < 21) {
            CompoundButtonCompat.setButtonTintList(scheduleRadio, radioColors);
        }
        final LinearLayout header = view.findViewById(com.galdalia.security.R.id.fragment_lock_list_schedule_header);
        TextView headerText = header.findViewById(com.galdalia.security.R.id.type_of_lock_header_tv);
        headerText.setText(getString(com.galdalia.security.R.string.time_settings));
        if (lockType == DEVICE_BLOCK) {
            noBlockTitle.setText(com.galdalia.security.R.string.do_not_block_device);
            
            if (usesTimeLimit) {
                // Re-derives the parts from the stored seconds only when the fields already add up
                // to that value. For example, 5400 gives 5400/3600 = 1 hour and (5400%3600)/60 =
                // 30 minutes. Leftover seconds under a minute are dropped.
                if (deviceSchedule.retries != null && getTimeLimitSeconds() == deviceSchedule.retries) {
                    	
                    int timeLimitSeconds = deviceSchedule.retries;
                    int hours = timeLimitSeconds / 3600;
                    int rawMinutes = timeLimitSeconds % 3600;
                    int minutes = rawMinutes / 60;

                    timeLimitHours = hours;
                    timeLimitMinutes = minutes;

                }

                // The title shows the formatted limit instead of the default text, so the user can
                // see the active value.
                timeLimitTitle.setText(
                        DeviceUtils.formatBlockTimeLimit(requireContext(), getTimeLimitHours(), getTimeLimitMinutes()));                

            } else {            	
                setTimeLimitTitleDefault();
            }
            alwaysTitle.setText(com.galdalia.security.R.string.block_always_device);
            scheduleTitle.setText(com.galdalia.security.R.string.block_schedule_device);
        } else {
            noBlockTitle.setText(com.galdalia.security.R.string.do_not_block_app);
            alwaysTitle.setText(com.galdalia.security.R.string.block_always_app);
            scheduleTitle.setText(com.galdalia.security.R.string.block_schedule_app);
        }
        noBlockRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userChanged = true;
                selectNoBlock();
            }
        });
        // Schedule row, for non-iOS only. An older device gets the update dialog and no selection.
        // Otherwise, a click while both the time limit and schedules are active turns schedules
        // off and keeps the time limit, and any other click turns schedules on.
        if (!isIos) {
            scheduleLayout.setVisibility(View.VISIBLE);
            scheduleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lockType == DEVICE_BLOCK && isOlderThan184) {
                        showUpdateRequiredDialog(BlockListFragment.this);

                    } else {
                        userChanged = true;
                        // Setting hasSchedules to false before selectTimeLimit makes
                        // applyOptionStyle clear the schedule row's style; setting it to true
                        // first keeps the schedule row selected.
                        if (usesTimeLimit && hasSchedules) {

                            hasSchedules = false;
                            selectTimeLimit();
                        } else {
                            hasSchedules = true;
                            selectSchedule();
                            
                        }
                    }
                }
            });
            scheduleRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (lockType == DEVICE_BLOCK && isOlderThan184) {
                        // The radio checks itself when clicked, so it is unchecked again before
                        // the dialog; this also hides the schedule list through the checked
                        // listener below.
                        scheduleRadio.setChecked(false);
                        showUpdateRequiredDialog(BlockListFragment.this);

                    } else {
                        userChanged = true;
                        if (usesTimeLimit && hasSchedules) {

                            hasSchedules = false;
                            selectTimeLimit();
                        } else {
                            hasSchedules = true;
                            selectSchedule();
                            
                        }
                    }
                }
            });

            // Checked Listener

            scheduleRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // The header and schedule list are shown only while this radio is checked, so
                // every setChecked call on it, including those from the style methods, also shows
                // or hides them.
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    if ( isChecked == true)
                    {
                        header.setVisibility(View.VISIBLE);
                        scheduleList.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        header.setVisibility(View.GONE);
                        scheduleList.setVisibility(View.GONE);

                    }
                }
             });

        }
        alwaysRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userChanged = true;
                selectAlwaysBlock();
            }
        });

        // Initial selection: a record that is not blocked selects no-block first, then
        // always-block is checked. Otherwise schedules and the time limit can both apply. The time
        // limit is styled second, and it keeps the schedule row because hasSchedules is already
        // true.
        if ((lockType == DEVICE_BLOCK && !deviceSchedule.synced) || (lockType == APPLICATION_BLOCK && !appSchedule.blocked)) {
            selectNoBlock();
        } else {
            if (isAlwaysBlocked) {
                selectAlwaysBlock();
            } else {
                if (hasSchedules) {
                    selectSchedule();

                }
                if (usesTimeLimit) {
                    selectTimeLimit();

                }
            }
        }

        Context context = requireContext();

        int color = getResources().getColor(com.galdalia.security.R.color.listDivider);
        float divider = getResources().getDimension(com.galdalia.security.R.dimen.divider);
        // Draws a divider of the configured color and thickness between schedule rows.
        DividerItemDecoration decoration = new DividerItemDecoration(context, color, divider);
        scheduleList.addItemDecoration(decoration);
        return view;
    }


    @Override
    public String getFragmentTag() {
        return "BlockListFragment";
    }

    @Override
    public void onResume() {
        // Starts a load only when none is running or the last one has finished, so a quick pause
        // and resume doesn't queue a second one. The receiver is registered afterwards, so sync
        // broadcasts while the screen is visible also reload.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new LoadScheduleTask(applicationId, deviceId);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        super.onResume();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(requireContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("device_synchronized");
        filter.addAction("application_synchronized");
        filter.addAction("block_schedule_synchronized");
        manager.registerReceiver(syncReceiver, filter);
    }

    @Override
    public void onPause() {
        // Remembers the checked row so onViewStateRestored can reapply it. When only the
        // time-limit radio is checked, selectedOption keeps its previous value.
        super.onPause();
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(requireContext());
        manager.unregisterReceiver(syncReceiver);
        if (noBlockRadio.isChecked()) {
            selectedOption = NO_BLOCK;
        } else if (alwaysRadio.isChecked()) {
            selectedOption = ALWAYS_BLOCK;
        } else if (scheduleRadio.isChecked()) {
            selectedOption = SCHEDULE_BLOCK;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the task means AsyncTask skips onPostExecute, so the reload no longer touches
        // this fragment's views after destruction.
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (currentDialog != null)
            currentDialog.dismiss();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Reapplies the row saved in onPause over whatever the view restore set. selectedOption is
        // still 0 before the first pause, so no branch runs.
        if (selectedOption == ALWAYS_BLOCK) { // restore alwaysBlockRadio selection
            selectAlwaysBlock();
        } else if (selectedOption == SCHEDULE_BLOCK) { // also schedule one
            selectSchedule();
            
        } else if (selectedOption == NO_BLOCK) {
            selectNoBlock();
        }
        
        // The time limit is reapplied separately because it can be active together with schedules;
        // it needs a positive hour or minute part.
        if( usesTimeLimit ) {
            
            Integer hours = getTimeLimitHours();
            Integer minutes = getTimeLimitMinutes();
            
            if ( (hours != null && hours > 0) || (minutes != null && minutes > 0) ) {
                
                selectTimeLimit();
            
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Replaces the Save menu item with a custom text view; that view's click listener holds
        // all of the save logic below.
        inflater.inflate(com.galdalia.security.R.menu.fragment_edit_block_schedule, menu);
        LayoutInflater layoutInflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View doneLayout = layoutInflater.inflate(com.galdalia.security.R.layout.menu_top_custom, null);
        TextView tv = (TextView)((ViewGroup)doneLayout).getChildAt(0);
        tv.setText(com.galdalia.security.R.string.save);
        menu.findItem(com.galdalia.security.R.id.menu_edit_block_schedule_done).setActionView(doneLayout);
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Schedule mode with no id in pendingAdds can't be saved: a warning is shown and
                // nothing is written.
                if (blockEnabled && !isAlwaysBlocked && hasSchedules && pendingAdds.size() == 0) {
                    currentDialog = new WarningDialog(BlockListFragment.this,
                            com.galdalia.security.R.string.schedule_required_dialog_description);
                    currentDialog.setPositiveButton(com.galdalia.security.R.string.ok, new DismissClickListener(BlockListFragment.this, currentDialog));
                    currentDialog.show();

                } else {
                    // hasChanges decides whether a confirmation dialog comes first. Both requests
                    // are created again on every click, so fields from an earlier attempt don't
                    // carry over.
                    final boolean blockChanged = hasChanges();
                    deviceLockRequest = new Update();
                    appLockRequest = new AppInfo();

                    // Branch for a record that is blocked and stays blocked: only the blocking
                    // mode changes. The id, flag and status 4 are filled in on the request for the
                    // current lockType.
                    if (blockEnabled &&
                            ((lockType == APPLICATION_BLOCK && appSchedule.blocked) ||
                                    (lockType == DEVICE_BLOCK && deviceSchedule.synced))) {
                        if (lockType == APPLICATION_BLOCK) {
                            appLockRequest.applicationId = applicationId;
                            appLockRequest.blocked = blockEnabled;
                            appLockRequest.status = 4;
                        } else {
                            deviceLockRequest.deviceId = deviceId;
                            deviceLockRequest.blocked = blockEnabled;
                            deviceLockRequest.status = 4;
                        }

                        // Always-block is stored as an empty schedule array, and for a device the
                        // time limit is also set to zero.
                        if (isAlwaysBlocked) {
                            if (lockType == APPLICATION_BLOCK) {
                                appLockRequest.blockSchedules = "[]";
                            } else {
                                deviceLockRequest.blockSchedules = "[]";
                                deviceLockRequest.timeLimit = 0;
                            }

                        } else {

                            // The time limit goes into deviceLockRequest for both lock types, but
                            // only the device path saves deviceLockRequest.
                            int timeLimit = getTimeLimitSeconds();
                            deviceLockRequest.timeLimit = timeLimit;
                            if (hasSchedules) {
                                String currentScheduleJson = (lockType == APPLICATION_BLOCK) ?
                                        appSchedule.blockSchedules : deviceSchedule.payload;
                                JSONArray existingArray = null;
                                try {
                                    existingArray = currentScheduleJson != null ? new JSONArray(currentScheduleJson) : new JSONArray();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Both branches set blockSchedules from pendingAdds. When the
                                // stored array is as long as pendingAdds, the id and blocked flag
                                // are also written onto the request again.
                                if (existingArray.length() == pendingAdds.size()) {

                                    if (lockType == APPLICATION_BLOCK) {
                                        appLockRequest.applicationId = applicationId;
                                        appLockRequest.blocked = blockEnabled;
                                        String json = buildScheduleJson(pendingAdds, true);
                                        appLockRequest.blockSchedules = json;

                                    } else {
                                        deviceLockRequest.deviceId = deviceId;
                                        deviceLockRequest.blocked = blockEnabled;
                                        String json = buildScheduleJson(pendingAdds, false);
                                        deviceLockRequest.blockSchedules = json;
                                    }

                                } else {
                                    if (lockType == APPLICATION_BLOCK) {
                                        String json = buildScheduleJson(pendingAdds, true);
                                        appLockRequest.blockSchedules = json;
                                    } else {
                                        String json = buildScheduleJson(pendingAdds, false);
                                        deviceLockRequest.blockSchedules = json;
                                    }

                                }

                            } else {
                                // With no schedules, a device request gets an empty array, while
                                // an application request keeps blockSchedules unset.
                                deviceLockRequest.blockSchedules = "[]";
                            }

                        }

                        // A change asks for confirmation first, and the dialog's OK calls
                        // applyBlock(true). Without a change the request is saved directly with no
                        // analytics event, and the screen navigates up.
                        if (isAlwaysBlocked) {
                            if (blockChanged) {
                                showBlockConfirmDialog();
                            } else {
                                applyBlock(false);
                                notifyParent();
                            }
                        } else if (blockChanged) {
                            showBlockConfirmDialog();
                        } else {
                            applyBlock(false);
                            notifyParent();
                        }
                    } else {
                        // Reached when the record was not blocked or blockEnabled is false. It
                        // returns without saving, leaving the screen open, when the stored blocked
                        // state matches the screen and either blockEnabled is true or every
                        // present record is blocked.
                        if (!isEnabledButInactive() && !isDisabledButActive()) {
                            if (blockEnabled || ((appSchedule == null || appSchedule.blocked) &&
                                    (deviceSchedule == null || deviceSchedule.synced))) {
                                return;
                            }
                        }
                        // Unblocking and always-block both clear the schedule list; for a device
                        // they also clear the time limit.
                        if (!blockEnabled || isAlwaysBlocked) {
                            if (lockType == APPLICATION_BLOCK) {
                                appLockRequest.applicationId = applicationId;
                                appLockRequest.blocked = blockEnabled;
                                appLockRequest.blockSchedules = "[]";
                            } else {
                                deviceLockRequest.deviceId = deviceId;
                                deviceLockRequest.blocked = blockEnabled;
                                deviceLockRequest.timeLimit = 0;
                                deviceLockRequest.blockSchedules = "[]";
                            }
                            // Unblocking with a change asks first, using an iOS-specific message
                            // for iOS devices. The Unlock button is handled by
                            // UnblockClickListener.
                            if (!blockEnabled) {
                                if (blockChanged) {
                                    int messageId;
                                    if (lockType == DEVICE_BLOCK) {
                                        messageId = !isIos ?
                                                com.galdalia.security.R.string.unlock_device_info_message :
                                                com.galdalia.security.R.string.unlock_device_info_message_ios;
                                    } else {
                                        messageId = com.galdalia.security.R.string.unblock_app_dialog_description;
                                    }
                                    if (currentDialog != null) currentDialog.dismiss();
                                    currentDialog = new WarningDialog(BlockListFragment.this, messageId);
                                    currentDialog.setPositiveButton(com.galdalia.security.R.string.unlock,
                                            new UnblockClickListener(BlockListFragment.this, currentDialog));
                                    currentDialog.setNegativeButton(com.galdalia.security.R.string.cancel);
                                    currentDialog.show();
                                } else {
                                    applyBlock(false);
                                    notifyParent();
                                }
                            } else if (blockChanged) {
                                showBlockConfirmDialog();
                            } else {
                                applyBlock(false);
                                notifyParent();
                            }

                        } else {
                            if (hasSchedules) {
                                if (lockType == APPLICATION_BLOCK) {
                                    AppInfo appInfo = new AppInfo();
                                    appInfo.applicationId = applicationId;
                                    appInfo.blocked = blockEnabled;
                                    appInfo.blockSchedules = buildScheduleJson(pendingAdds, true);
                                    appLockRequest = appInfo;
                                } else {
                                    Update update = new Update();


                                    update.deviceId = deviceId;
                                    update.blocked = blockEnabled;
                                    update.blockSchedules = buildScheduleJson(pendingAdds, false);
                                    deviceLockRequest = update;
                                }
                            }

                            if (usesTimeLimit && lockType == DEVICE_BLOCK) {
                                deviceLockRequest.deviceId = deviceId;
                                deviceLockRequest.blocked = blockEnabled;
                                
                                int timeLimit = getTimeLimitSeconds();
                                deviceLockRequest.timeLimit = timeLimit;
                            }

                            if (blockChanged) {
                                showBlockConfirmDialog();
                            } else {
                                applyBlock(false);
                                notifyParent();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onSuccess(Long id) {
    
    }

    @Override
    public void onError(int result) {
    
    }

    /**
     * Sets both flags and unchecks every other radio. applyOptionStyle has already cleared the
     * time-limit values, so choosing always-block drops any chosen limit.
     */
    public final void selectAlwaysBlock() {
        applyOptionStyle(ALWAYS_BLOCK);
        blockEnabled = true;
        isAlwaysBlocked = true;
        noBlockRadio.setChecked(false);
        alwaysRadio.setChecked(true);
        scheduleRadio.setChecked(false);
        timeLimitRadio.setChecked(false);
        noBlockRadio.invalidate();
    }
    
    /**
     * Unlike the other select methods, this leaves hasSchedules and the schedule radio untouched,
     * so a time limit can stay active together with schedules.
     */
    public final void selectTimeLimit() {
        
        applyOptionStyle(TIME_LIMIT);
        blockEnabled = true;
        isAlwaysBlocked = false;

    }

    /**
     * Turns blocking off. Through applyOptionStyle it also clears the time-limit values, while
     * hasSchedules keeps its value.
     */
    public final void selectNoBlock() {
        applyOptionStyle(NO_BLOCK);
        blockEnabled = false;
        isAlwaysBlocked = false;
        noBlockRadio.setChecked(true);
        alwaysRadio.setChecked(false);
        scheduleRadio.setChecked(false);
        timeLimitRadio.setChecked(false);
    }

    /**
     * A chosen time limit survives only if usesTimeLimit is already true when this is called,
     * because applyOptionStyle clears it otherwise.
     */
    public final void selectSchedule() {
        applyOptionStyle(SCHEDULE_BLOCK);
        blockEnabled = true;
        isAlwaysBlocked = false;
        hasSchedules = true;
    }

    /**
     * Highlights one row and resets the others. The schedule and time-limit rows leave each other
     * alone while the other is in use. Clearing the time-limit row also resets its values and
     * usesTimeLimit, so these style calls change state as well as looks.
     */
    public final void applyOptionStyle(int option) {
        if (option == NO_BLOCK) {
            highlightNoBlock();
            clearAlwaysBlockStyle();
            clearScheduleStyle();
            clearTimeLimitStyle();
        } else if (option == ALWAYS_BLOCK) {
            highlightAlwaysBlock();
            clearScheduleStyle();
            clearNoBlockStyle();
            clearTimeLimitStyle();

        } else if (option == SCHEDULE_BLOCK) {
            scheduleLayout.setBackgroundColor(getResources().getColor(com.galdalia.security.R.color.warning));
            scheduleRadio.setHighlightColor(getResources().getColor(android.R.color.white));
            scheduleTitle.setTextColor(getResources().getColor(android.R.color.white));
            scheduleIcon.setColorFilter(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
            scheduleRadio.setChecked(true);
            clearNoBlockStyle();
            clearAlwaysBlockStyle();
            // need to be able to 'overlap' time limit selection:
            if( usesTimeLimit == false ) {

                clearTimeLimitStyle();

            }            
        } else if (option == TIME_LIMIT ) {
            
            highlightTimeLimit();
            clearAlwaysBlockStyle();
            clearNoBlockStyle();
            // need to be able to 'overlap' schedule/timelimit selection, so don't remove style:
            if( hasSchedules == false ) {

                clearScheduleStyle();

            }            
        }

    }

    /**
     * The highlight and clear methods share one pattern: a colored background with white text and
     * icon, or a white background with dark text and a colored icon, and the radio checked to
     * match.
     */
    public final void highlightNoBlock() {
        noBlockLayout.setBackgroundColor(getResources().getColor(com.galdalia.security.R.color.ok));
        noBlockRadio.setHighlightColor(getResources().getColor(android.R.color.white));
        noBlockTitle.setTextColor(getResources().getColor(android.R.color.white));
        noBlockIcon.setColorFilter(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        noBlockRadio.setChecked(true);
    }

    public final void highlightAlwaysBlock() {
        alwaysBlockLayout.setBackgroundColor(getResources().getColor(com.galdalia.security.R.color.warning));
        alwaysRadio.setHighlightColor(getResources().getColor(android.R.color.white));
        alwaysTitle.setTextColor(getResources().getColor(android.R.color.white));
        alwaysIcon.setColorFilter(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        alwaysRadio.setChecked(true);
    }
    
    public final void highlightTimeLimit() {
        timeLimitLayout.setBackgroundColor(getResources().getColor(com.galdalia.security.R.color.warning));
        timeLimitRadio.setHighlightColor(getResources().getColor(android.R.color.white));
        timeLimitTitle.setTextColor(getResources().getColor(android.R.color.white));
        timeLimitIcon.setColorFilter(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        timeLimitRadio.setChecked(true);
    }

    public final void clearNoBlockStyle() {
        noBlockLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        noBlockRadio.setHighlightColor(getResources().getColor(com.galdalia.security.R.color.colorAccent));
        noBlockTitle.setTextColor(getResources().getColor(com.galdalia.security.R.color.darkText));
        noBlockIcon.setColorFilter(ResourcesCompat.getColor(getResources(), com.galdalia.security.R.color.ok, null));
        noBlockRadio.setChecked(false);
    }

    public final void clearAlwaysBlockStyle() {
        alwaysBlockLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        alwaysRadio.setHighlightColor(getResources().getColor(com.galdalia.security.R.color.colorAccent));
        alwaysTitle.setTextColor(getResources().getColor(com.galdalia.security.R.color.darkText));
        alwaysIcon.setColorFilter(ResourcesCompat.getColor(getResources(), com.galdalia.security.R.color.warning, null));
        alwaysRadio.setChecked(false);
    }

    /**
     * Besides the look, this drops the limit: the title goes back to the default text,
     * usesTimeLimit becomes false and both parts become zero.
     */
    public final void clearTimeLimitStyle() {
        timeLimitLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        timeLimitRadio.setHighlightColor(getResources().getColor(com.galdalia.security.R.color.colorAccent));
        timeLimitTitle.setTextColor(getResources().getColor(com.galdalia.security.R.color.darkText));
        timeLimitIcon.setColorFilter(ResourcesCompat.getColor(getResources(), com.galdalia.security.R.color.warning, null));
        timeLimitRadio.setChecked(false);
        setTimeLimitTitleDefault();
        usesTimeLimit = false;
        timeLimitHours = UNSET_VALUE;
        timeLimitMinutes = UNSET_VALUE;
    }

    public final void setTimeLimitTitleDefault() {
        timeLimitTitle.setText(com.galdalia.security.R.string.block_time_limit_device);
    }
    
    public final void clearScheduleStyle() {
        scheduleLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        scheduleRadio.setHighlightColor(getResources().getColor(com.galdalia.security.R.color.colorAccent));
        scheduleTitle.setTextColor(getResources().getColor(com.galdalia.security.R.color.darkText));
        scheduleIcon.setColorFilter(ResourcesCompat.getColor(getResources(), com.galdalia.security.R.color.warning, null));
        scheduleRadio.setChecked(false);
    }

    /**
     * Leaves the screen by navigating up to the parent activity; it is called after every save.
     */
    public final void notifyParent() {
        androidx.core.app.NavUtils.navigateUpFromSameTask(getActivity());
    }

    /**
     * Confirmation before a block change: OK goes to ConfirmBlockClickListener, which saves with
     * analytics and navigates up, and Cancel only dismisses. The dialog is kept in a final local
     * so Cancel closes this dialog even if currentDialog is replaced later.
     */
    public final void showBlockConfirmDialog() {
        final int messageId = lockType == APPLICATION_BLOCK ? com.galdalia.security.R.string.block_app_confirmation_dialog_description : com.galdalia.security.R.string.lock_device_info_message;
        final int buttonId = lockType == APPLICATION_BLOCK ? com.galdalia.security.R.string.ok : com.galdalia.security.R.string.lock;
        if (currentDialog != null) currentDialog.dismiss();
        BlockListFragment current = this;
        currentDialog = new WarningDialog(current, messageId);
        currentDialog.setPositiveButton(buttonId, new ConfirmBlockClickListener(current, currentDialog));
        final WarningDialog dialog = currentDialog;
        dialog.setNegativeButton(com.galdalia.security.R.string.cancel, dialog.new DefaultButtonListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        currentDialog.show();
    }

    

    /**
     * Combines the parts into seconds; for example, 2 hours 15 minutes gives 7200 + 900 = 8100.
     * Unset parts count as zero.
     */
    public final int getTimeLimitSeconds() {
        
        long totalHoursSeconds = TimeUnit.HOURS.toSeconds(timeLimitHours);
        long totalMinutesSeconds = TimeUnit.MINUTES.toSeconds(timeLimitMinutes);
        int timeLimit = (int)(totalHoursSeconds + totalMinutesSeconds);
        return timeLimit;
    }

    /**
     * Returns boxed values, so callers' null checks compile, but the backing fields are ints and
     * the result is never null.
     */
    public final Integer getTimeLimitHours() {
        
        return timeLimitHours;
    }

    public final Integer getTimeLimitMinutes() {
        
        return timeLimitMinutes;
    }

    /**
     * The flag only controls logging an analytics action; both paths save and sync. Confirmed
     * saves pass true and direct saves pass false.
     */
    public final void applyBlock(boolean updateLocalConfig) {
        if (lockType == APPLICATION_BLOCK) {
            if (updateLocalConfig) {
                AnalyticsLogger.logUserAction("Block App");
            }
            saveAppLockAndSync();
        } else {
            if (updateLocalConfig) {
                AnalyticsLogger.logUserAction("Block Device");
            }
            saveDeviceLockAndSync();
        }
    }

    /**
     * Does nothing when no request was built. Otherwise it writes the request locally with status
     * 4 and starts SynchronizerService with the scan_cache action.
     */
    public final void saveDeviceLockAndSync() {
        if (deviceLockRequest != null) {
            Context context = requireContext();
            Update request = deviceLockRequest;
            request.status = 4;
            AppStore.updateDevice(context, request);
            Intent intent = new Intent(context, SynchronizerService.class);
            intent.setAction("scan_cache");
            SynchronizerService.start(context, intent);
        }
    }

    public final void saveAppLockAndSync() {
        if (appLockRequest != null) {
            Context context = requireContext();
            AppInfo request = appLockRequest;
            request.status = 4;
            AppStore.updateApplication(context, request);
            Intent intent = new Intent(context, SynchronizerService.class);
            intent.setAction("scan_cache");
            SynchronizerService.start(context, intent);
        }
    }

    /**
     * Uses the given start and end only when both are non-null, and otherwise the schedule's own
     * times. Days are written Monday first as seven 1 or 0 flags, each followed by a colon; for
     * example, weekdays only gives 1:1:1:1:1:0:0:.
     */
    public final void putScheduleFields(JSONObject object, Profile schedule, Long startTime, Long endTime) {
        try {
            long start = startTime != null && endTime != null ? startTime : schedule.fromTime;
            long end = startTime != null && endTime != null ? endTime : schedule.thruTime;

            object.put("fromTimeOfDay", start);
            object.put("thruTimeOfDay", end);
            object.put("repeatAllDays", schedule.repeatsAllDays());

            
            String days = (schedule.monday ? "1:" : "0:") + (schedule.tuesday ? "1:" : "0:") + (schedule.wednesday ? "1:" : "0:") +
                    (schedule.thursday ? "1:" : "0:") + (schedule.friday ? "1:" : "0:") + (schedule.saturday ? "1:" : "0:") +
                    (schedule.sunday ? "1:" : "0:");
            object.put("daysOfTheWeek", days);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns ids into a JSON array of objects that each carry blockScheduleId. With includeSplit,
     * which callers pass for applications, and a schedule found in scheduleMap, time and day
     * fields are added as well. Each id must parse as a long.
     */
    public final String buildScheduleJson(List<String> scheduleIds, boolean includeSplit) {
        
        JSONArray array = new JSONArray();
        // Works out to 23 h + 59 min + 59 s = 86,399,000 ms, the last second of the day.
        final long MILLIS_24H = TimeUnit.HOURS.toMillis((long) MAX_TIME_LIMIT_HOURS) +
                TimeUnit.MINUTES.toMillis((long) MAX_TIME_LIMIT_MINUTES) + TimeUnit.SECONDS.toMillis(MAX_TIME_LIMIT_MINUTES);

        for (String id : scheduleIds) {
            JSONObject object = new JSONObject();
            try {
                object.put("blockScheduleId", Long.valueOf(id));
                if (includeSplit && scheduleMap.containsKey(Long.valueOf(id))) {
                    Profile schedule = scheduleMap.get(Long.valueOf(id));
                    // A schedule that ends before it starts runs past midnight and is split in two
                    if (schedule.thruTime < schedule.fromTime) {
                        // The first part runs from the start time to the end of the day. The
                        // second part runs from midnight to the end time on the shifted days, and
                        // it is put into the array before the first part. For example, Monday
                        // 22:00 to 06:00 becomes Tuesday 00:00 to 06:00, followed by Monday 22:00
                        // to 23:59:59.
                        putScheduleFields(object, schedule, schedule.fromTime, MILLIS_24H);

                        JSONObject onlySecondPart = new JSONObject();
                        onlySecondPart.put("blockScheduleId", Long.valueOf(id));
                        Profile shifted = copyWithDaysShifted(schedule);
                        putScheduleFields(onlySecondPart, shifted, 0L, shifted.thruTime);
                        array.put(onlySecondPart);
                    } else {
                        
                        putScheduleFields(object, schedule, null, null);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            array.put(object);

        }
        return array.toString();
    }

    /**
     * Moves the selected days forward by one, for the after-midnight part; a schedule that repeats
     * on all days is copied unchanged. Each set day takes the previous day's original flag and
     * marks the next day. For example, Monday alone becomes Tuesday alone, and Monday with Tuesday
     * becomes Tuesday with Wednesday.
     */
    public final Profile copyWithDaysShifted(Profile original) {
        Profile schedule = new Profile(original);
        if (!original.repeatsAllDays()) {
            if (original.monday) {
                schedule.monday = original.sunday;
                schedule.tuesday = true;
            }
            if (original.tuesday) {
                schedule.tuesday = original.monday;
                schedule.wednesday = true;
            }
            if (original.wednesday) {
                schedule.wednesday = original.tuesday;
                schedule.thursday = true;
            }
            if (original.thursday) {
                schedule.thursday = original.wednesday;
                schedule.friday = true;
            }
            if (original.friday) {
                schedule.friday = original.thursday;
                schedule.saturday = true;
            }
            if (original.saturday) {
                schedule.saturday = original.friday;
                schedule.sunday = true;
            }
            if (original.sunday) {
                schedule.sunday = original.saturday;
                schedule.monday = true;
            }
        }
        return schedule;
    }

    /**
     * True when the screen says block but a stored record is not blocked; a missing record counts
     * as blocked.
     */
    public final boolean isEnabledButInactive() {
        return blockEnabled && !((appSchedule == null || appSchedule.blocked) &&
                (deviceSchedule == null || deviceSchedule.synced));
    }

    /**
     * True when the screen says don't block but a stored record is blocked.
     */
    public final boolean isDisabledButActive() {
        return !blockEnabled && ((appSchedule != null && appSchedule.blocked) ||
                (deviceSchedule != null && deviceSchedule.synced));
    }

    /**
     * Shown instead of selecting schedules on a device that fails the version check. OK is wired
     * to CancelClickListener.
     */
    public static void showUpdateRequiredDialog(BlockListFragment fragment) {
        if (fragment.currentDialog != null) fragment.currentDialog.dismiss();
        fragment.currentDialog = new WarningDialog(fragment, com.galdalia.security.R.string.supervised_app_update_required_description);
        fragment.currentDialog.setPositiveButton(com.galdalia.security.R.string.ok,
                new CancelClickListener(fragment, fragment.currentDialog));
        fragment.currentDialog.show();
    }

    /**
     * Opens the time picker prefilled with the current parts and passes it the fragment wrapped in
     * ParentHolder.
     */
    public static void showTimeLimitPicker(BlockListFragment fragment) {
        new TimeDialog(fragment.requireContext(), new ParentHolder(fragment),
                fragment.getTimeLimitHours(), fragment.getTimeLimitMinutes()).show();
    }

    /**
     * Reads the schedule list and the record off the main thread, then reconciles the selection
     * and rebuilds the row list on the main thread. Its fields shadow the fragment's fields of the
     * same names, so onPostExecute copies them over through BlockListFragment.this.
     */
    public class LoadScheduleTask extends AsyncTask<Void, Void, Void> {

        public long applicationId;
        public long deviceId;
        public List<Profile> schedules;
        public Record appSchedule;
        public SessionState deviceSchedule;
        public List<String> storedIds;

        public LoadScheduleTask(long applicationId, long deviceId) {
            this.applicationId = applicationId;
            this.deviceId = deviceId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            schedules = DataStore.listBlockSchedules(requireContext());
            if (applicationId != 0) {
                appSchedule = DataStore.getApplicationById(requireContext(), applicationId);
            }
            // The device record is read even for an application, which refreshes the version
            // flags; for application records this task then uses only the application record.
            deviceSchedule = DataStore.getDevice(requireContext(), deviceId);
            if (deviceSchedule != null) {
                isOlderThan184 = DeviceUtils.isVersionOlderThan(deviceSchedule.region, "1.84.1");
                isOlderThan191 = DeviceUtils.isVersionOlderThan(deviceSchedule.region, "1.91.1");
            }

            // The map is created here on the worker thread, but it is cleared and filled on the
            // main thread in onPostExecute.
            if (scheduleMap == null) {
                scheduleMap = new HashMap<>();
            }
            if ((applicationId != 0) ? (appSchedule != null && appSchedule.blockSchedules != null) :
                    (deviceSchedule != null && deviceSchedule.payload != null)) {
                try {
                    // Only the ids are taken from the stored JSON. A parse error leaves storedIds
                    // null or partly filled, so onPostExecute keeps selectedIds or refills it in
                    // part.
                    JSONArray array = (applicationId != 0) ? new JSONArray(appSchedule.blockSchedules) : new JSONArray(deviceSchedule.payload);
                    // The ids are applied to selectedIds on the main thread in onPostExecute.
                    storedIds = new ArrayList<String>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        storedIds.add(obj.getString("blockScheduleId"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Each stored id seen for the first time, and not marked removed, goes into
            // initialSchedules and pendingAdds, so ids from earlier reloads are not added twice.
            if (storedIds != null) {
                selectedIds.clear();
                for (String id : storedIds) {
                    selectedIds.add(id);
                    if (!initialSchedules.contains(id) && !pendingRemoves.contains(id)) {
                        initialSchedules.add(id);
                        pendingAdds.add(id);
                    }
                }
            }
            if (applicationId != 0) {
                // Fresh copies replace the fragment's records, while the saved copies keep the
                // state of the first load.
                BlockListFragment.this.appSchedule = new Record(appSchedule);
                if (savedAppSchedule == null) {
                    savedAppSchedule = new Record(appSchedule);
                }
            } else {
                BlockListFragment.this.deviceSchedule = new SessionState(deviceSchedule);
                if (savedDeviceSchedule == null) {
                    savedDeviceSchedule = new SessionState(deviceSchedule);
                }
            }
            Record currentAppSchedule = BlockListFragment.this.appSchedule;
            SessionState currentDeviceSchedule = BlockListFragment.this.deviceSchedule;
            // Stored state drives the selection only until the user has clicked a row and while no
            // removal is pending.
            if (!userChanged && pendingRemoves.size() == 0) {
                if ((lockType == DEVICE_BLOCK && !currentDeviceSchedule.synced) || (lockType == APPLICATION_BLOCK && !currentAppSchedule.blocked)) {
                    pendingRemoves.clear();
                    pendingAdds.clear();
                    selectNoBlock();
                    
                } else {

                    boolean timeLimited = lockType == DEVICE_BLOCK &&
                            (currentDeviceSchedule.retries != null && currentDeviceSchedule.retries > 0);
                    // By operator precedence this reads as (device and payload set) or
                    // (application and schedules set).
                    boolean scheduleOn = lockType == DEVICE_BLOCK &&
                            (currentDeviceSchedule.payload != null && currentDeviceSchedule.payload.compareTo("[]") != 0) || (lockType == APPLICATION_BLOCK &&
                            (currentAppSchedule.blockSchedules != null && currentAppSchedule.blockSchedules.compareTo("[]") != 0));

                    blockEnabled = true;
                    isAlwaysBlocked = lockType == DEVICE_BLOCK ? currentDeviceSchedule.isIdle() :
                            (currentAppSchedule.blockSchedules != null && currentAppSchedule.blockSchedules.equals("[]"));
                    usesTimeLimit = timeLimited;
                    
                    hasSchedules = scheduleOn;
                    
                    if( usesTimeLimit ) {

                        // For example, 3660 seconds gives 1 hour and 60/60 = 1 minute; seconds
                        // under a full minute are dropped.
                        int timeLimitSeconds = currentDeviceSchedule.retries;
                        int hours = timeLimitSeconds / 3600;
                        int rawMinutes = timeLimitSeconds % 3600;
                        int minutes = rawMinutes / 60;

                        timeLimitHours = hours;
                        timeLimitMinutes = minutes;

                        selectTimeLimit();                        
                        timeLimitTitle.setText(DeviceUtils.formatBlockTimeLimit(requireContext(), getTimeLimitHours(), getTimeLimitMinutes()));
                        
                    } else {
                        
                        setTimeLimitTitleDefault();
                        
                    }
                    
                    // Schedules take precedence over always-block. For always-block, the pending
                    // lists are emptied so no ids are saved, and selectAlwaysBlock also clears the
                    // time limit.
                    if (scheduleOn) {

                        selectSchedule();
                        
                    } else if (isAlwaysBlocked) {

                        pendingRemoves.clear();
                        pendingAdds.clear();
                        selectAlwaysBlock();
                        
                    }

                }
            }

            // Rebuilds the rows from scratch; the id lists decide which rows are selected.
            scheduleItems.clear();
            if (scheduleMap != null) scheduleMap.clear();
            boolean highlightedExists = false;
            for (Profile schedule : schedules) {
                if (scheduleMap != null) scheduleMap.put(schedule.id, schedule);
                // Builds the human-readable summary text shown on the schedule row.
                String formatted = com.google.firebase.messaging.AppHelpers.scheduleSummary(requireContext(), schedule);
                // Type code 3 marks a schedule row; codes 4 and 5 are used for the two action rows
                // added at the end.
                ScheduleOption option = new ScheduleOption(schedule.id, schedule.name, formatted, 3);

                Long highlightId = highlightedScheduleId;
                String id = String.valueOf(schedule.id);
                // A stored id that isn't removed is selected, and a stored id that was removed is
                // selected only if it was added back. An unstored id pending without removal is
                // dropped from pendingAdds. An id in both pending lists, or the highlighted id, is
                // selected.
                if (selectedIds.contains(id)) {
                    if (!pendingRemoves.contains(id)) {
                        option.selected = true;
                    } else {
                        option.selected = pendingAdds.contains(id);
                    }

                } else if (!(selectedIds.contains(id)) && pendingAdds.contains(id) && !pendingRemoves.contains(id)) {
                    pendingAdds.remove(id);
                } else if (pendingRemoves.contains(id) && pendingAdds.contains(id)) {
                    option.selected = true;
                } else if (highlightId != null && highlightId == schedule.id) {
                    option.selected = true;
                }
                scheduleItems.add(option);

                if (!highlightedExists && highlightedScheduleId != null && highlightedScheduleId == schedule.id) {
                    highlightedExists = true;
                }
            }
            // The highlighted id is put into both pending lists, the pair that later reloads treat
            // as selected, and then cleared so it applies only once.
            if (highlightedExists) {
                pendingRemoves.add(String.valueOf(highlightedScheduleId));
                pendingAdds.add(String.valueOf(highlightedScheduleId));
                highlightedScheduleId = null;
            }
            // Drops pending ids whose schedule no longer exists. The index moves on only when
            // nothing was removed, so no entry is skipped after a removal.
            int i = 0;
            while (i < pendingAdds.size()) {
                String current = pendingAdds.get(i);
                boolean exists = false;
                for (int j = 0; j < schedules.size() && !exists; j++) {
                    if (schedules.get(j).id == Long.valueOf(current)) {
                        exists = true;
                    }
                }
                if (exists) {
                    i++;
                } else {
                    pendingAdds.remove(i);
                }
            }
            int removeIndex = 0;
            while (removeIndex < pendingRemoves.size()) {
                String current = pendingRemoves.get(removeIndex);
                boolean exists = false;
                for (int j = 0; j < schedules.size() && !exists; j++) {
                    if (schedules.get(j).id == Long.valueOf(current)) {
                        exists = true;
                    }
                }
                if (exists) {
                    removeIndex++;
                } else {
                    pendingRemoves.remove(removeIndex);
                }
            }
            // Rows are sorted by title before the add row and, when any schedule exists, the
            // manage row are appended, so those two always come last.
            Collections.sort(scheduleItems, new ScheduleComparator());
            scheduleAdapter.notifyDataSetChanged();
            scheduleItems.add(new ScheduleOption(null, getResources().getString(com.galdalia.security.R.string.add_schedule_title), null, 4));
            if (schedules.size() > 0) {
                scheduleItems.add(new ScheduleOption(null, getResources().getString(com.galdalia.security.R.string.manage_schedules), null, 5));
            }
        }
    }

    /**
     * Orders rows by title with String.compareTo, which is case-sensitive, so uppercase titles
     * sort before lowercase ones.
     */
    public static class ScheduleComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            ScheduleOption first = (ScheduleOption) lhs;
            ScheduleOption second = (ScheduleOption) rhs;
            return first.title.compareTo(second.title);
        }
    }




    /**
     * Decides whether Save asks for confirmation. A flip of the blocked state always counts.
     * Otherwise a change is always-block against a stored non-always state, a device whose
     * schedule presence differs from the stored one, or a device time limit that differs from the
     * stored retries. For example, a stored 5400 with 1 h 30 min selected is no change.
     */
    public boolean hasChanges() {
        // Check if the block state itself changed
        if (isEnabledButInactive() || isDisabledButActive()) {
            return true;
        }

        boolean changed = false;
        if (isAlwaysBlocked && ((appSchedule != null && !appSchedule.isBlockedAlways())
                || (deviceSchedule != null && !deviceSchedule.isIdle()))) {
            changed = true;
        } else if (lockType == DEVICE_BLOCK) {
            if (hasSchedules != deviceSchedule.hasPayload()) {
                changed = true;
            } else {
                // Compare the saved time limit with the selected one
                Integer savedLimit = deviceSchedule.retries;
                // A stored limit of null never counts as a change here.
                changed = savedLimit != null && savedLimit != getTimeLimitSeconds();
            }
        }
        if (changed) {
            return true;
        }

        // Check if the schedule list changed
        if (!hasSchedules || pendingRemoves.size() <= 0) {
            return false;
        }
        if (selectedIds.size() == pendingAdds.size()) {
            Collections.sort(selectedIds);
            Collections.sort(pendingAdds);

            return !selectedIds.equals(pendingAdds);
        }
        return true;
    }





}
