/*
 * Shows a form to add, edit or delete a block schedule and hands the result to BlockScheduleTask.
 * onAttach reads the schedule id. onCreateView builds the form, loads the stored or template
 * schedule into the hour, minute and toggle fields, and wires listeners that keep the all-day and
 * all-days boxes in step with those fields. The Save action checks the name against the list
 * loaded in onCreateView, copies the form into editedSchedule through readFormIntoSchedule and
 * starts the task, and onSuccess or onError receives its outcome. An id below 4 adds a schedule; 4
 * and up edits one.
 */
package app.blocklist;

import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.data.Profile;
import app.db.DataStore;
import app.dialog.WarningDialog;
import app.fragment.NestingFragment;
import app.util.DeviceUtils;

import com.galdalia.security.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Screen for adding or editing a block schedule, stored in a Profile. name holds the name.
 * fromTime and thruTime hold the start and end as milliseconds after midnight. monday
 * through sunday hold the days. An id below 4 means a new schedule, and ids 1 to
 * 3 prefill a template.
 */
public class EditBlockScheduleFragment extends NestingFragment
        implements BlockScheduleTask.OnBlockScheduleProcessedListener {
    public static final int ZERO = 0;

    public EditText nameInput;
    public TextView fromTimeView;
    public TextView toTimeView;

    /**
     * Set in onAttach. Bundle.getLong yields 0 when the schedule_id key is absent, so -1 appears
     * only when there are no arguments at all. It is never null after onAttach, although later
     * code still tests for null.
     */
    public Long scheduleId;
    public Context context;
    public TimePickerDialog timePickerDialog;
    public WarningDialog messageDialog;
    public WarningDialog deleteDialog;

    /**
     * Every stored block schedule, read in onCreateView. The Save handler scans it for name
     * clashes.
     */
    public List<Profile> schedules;
    /**
     * originalSchedule supplies the values shown in the form, while editedSchedule receives the
     * form values in readFormIntoSchedule and is the object the add or edit task saves.
     */
    public Profile originalSchedule;
    public Profile editedSchedule;

    /**
     * Start and end picked so far. They seed the time pickers and feed readFormIntoSchedule. The
     * defaults give 00:00 to 23:59.
     */
    public int fromHour = 0;
    public int fromMinute = 0;
    public int toHour = 23;
    public int toMinute = 59;
    /**
     * 59 only while the all-day box is checked, which makes the saved end 86,399,000 ms
     * (23:59:59). Otherwise it is 0, so the end falls on a whole minute.
     */
    public int toSecond = 0;

    /**
     * Screen width in dp at or above which onCreateView inflates the wider layout.
     */
    public int hdpiThresholdDp = 360;

    public CheckBox repeatAllDaysCheckBox = null;
    public CheckBox allDayCheckBox = null;
    public ToggleButton mondayToggle = null;
    public ToggleButton tuesdayToggle = null;
    public ToggleButton wednesdayToggle = null;
    public ToggleButton thursdayToggle = null;
    public ToggleButton fridayToggle = null;
    public ToggleButton saturdayToggle = null;
    public ToggleButton sundayToggle = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Bundle args = getArguments();
        // A missing argument bundle gives -1, which the rest of the code treats like any other id
        // below 4: a new schedule with no template.
        scheduleId = args != null ? args.getLong("schedule_id") : -1L;

        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance and its fields survive configuration changes, but onCreateView still runs
        // again and reloads the form from storage.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.fragment_edit_block_schedule, menu);

        // Custom view for menu item
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because it becomes the menu item's action view below.
        View customView = li.inflate(R.layout.menu_top_custom, null);

        // The custom layout's first child is taken as the label, so that layout must keep a
        // TextView first.
        TextView topMenuText = (TextView) ((ViewGroup) customView).getChildAt(0);
        topMenuText.setText(R.string.save);

        // Done button
        MenuItem menuItem = menu.findItem(R.id.menu_edit_block_schedule_done);
        // With an action view set, taps land on customView's own click listener, so saving is
        // handled there rather than through menu item selection.
        menuItem.setActionView(customView);
        customView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {

                // A null or blank name shows a warning and saves nothing. Any earlier message
                // dialog is dismissed first, so only one is on screen.
                if ((nameInput.getText() == null) || (nameInput.getText().toString().trim().compareTo("") == 0)) {
                    if (messageDialog != null) {
                        messageDialog.dismiss();
                    }

                    messageDialog = new WarningDialog(EditBlockScheduleFragment.this, R.string.schedule_name_required);
                    messageDialog.setPositiveButton(R.string.cannot_save_waypoint_dialog_ok);
                    messageDialog.show();
                } else {
                    boolean nameIsUnique = true;
                    // The match is exact and case-sensitive on the trimmed name. The entry whose
                    // id equals this fragment's id is skipped, so saving under an unchanged
                    // name is not a conflict. The loop stops at the first clash.
                    for (int i = 0; i < schedules.size() && nameIsUnique; i++) {
                        Profile schedule = schedules.get(i);
                        if ((schedule.name.compareTo(nameInput.getText().toString().trim()) == 0) &&
                                (schedule.id != scheduleId.longValue())) {
                            nameIsUnique = false;
                        } else {
                            nameIsUnique = true;
                        }
                    }
                    if (nameIsUnique) {
                        // Must run before the task is built, because the task is given
                        // editedSchedule and would otherwise save stale values.
                        readFormIntoSchedule();

                        // 1 = add, 2 = edit
                        final int operation = ((scheduleId == null) || (scheduleId < 4) ? 1 : 2);
                        // The task runs on the thread pool with this fragment as its listener. Its
                        // result arrives in onSuccess or onError.
                        new BlockScheduleTask(getContext(), editedSchedule, EditBlockScheduleFragment.this, operation).
                                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        showNameConflictDialog();
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Converts the pixel width to dp. For example, 1080 px at density 3.0 gives 360 dp, which
        // meets the 360 threshold and selects the wider layout.
        int screenWidthDp = Math.round(size.x / getContext().getResources().getDisplayMetrics().density);

        if (screenWidthDp >= hdpiThresholdDp) {
            view = inflater.inflate(R.layout.fragment_edit_block_schedule_hdpi, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_edit_block_schedule, container, false);
        }

        Button deleteButton = view.findViewById(R.id.edit_schedule_delete_bt);
        // New and template schedules (ids below 4) have nothing stored to delete, so the button is
        // removed from the layout.
        if (scheduleId < 4) {
            deleteButton.setVisibility(View.GONE);
        }

        LinearLayout fromTimeRow = view.findViewById(R.id.edit_schedule_from_ll);
        LinearLayout toTimeRow = view.findViewById(R.id.edit_schedule_to_ll);

        nameInput = view.findViewById(R.id.edit_schedule_et);
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // On the keyboard's Done action, the keyboard is hidden and focus leaves the
                // field. Returning true consumes the action, while other actions fall through to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    nameInput.clearFocus();
                    return true;
                }
                return false;
            }
        });

        nameInput.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Hides the keyboard whenever the name field loses focus, including when the touch
                // listener below clears it.
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(nameInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
        fromTimeView = view.findViewById(R.id.edit_schedule_from_tv);
        toTimeView = view.findViewById(R.id.edit_schedule_to_tv);

        repeatAllDaysCheckBox = view.findViewById(R.id.edit_schedule_repeat_all_days_cb);
        allDayCheckBox = view.findViewById(R.id.edit_schedule_during_all_day_cb);
        mondayToggle = view.findViewById(R.id.edit_schedule_monday_tb);
        tuesdayToggle = view.findViewById(R.id.edit_schedule_tuesday_tb);
        wednesdayToggle = view.findViewById(R.id.edit_schedule_wednesday_tb);
        thursdayToggle = view.findViewById(R.id.edit_schedule_thursday_tb);
        fridayToggle = view.findViewById(R.id.edit_schedule_friday_tb);
        saturdayToggle = view.findViewById(R.id.edit_schedule_saturday_tb);
        sundayToggle = view.findViewById(R.id.edit_schedule_sunday_tb);

        // Touching anywhere else on the form drops focus from the name field. Returning false
        // leaves the touched view's own handling in place.
        OnTouchListener uncheckListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                nameInput.clearFocus();
                return false;
            }
        };

        view.setOnTouchListener(uncheckListener);
        fromTimeRow.setOnTouchListener(uncheckListener);
        toTimeRow.setOnTouchListener(uncheckListener);
        repeatAllDaysCheckBox.setOnTouchListener(uncheckListener);
        allDayCheckBox.setOnTouchListener(uncheckListener);
        mondayToggle.setOnTouchListener(uncheckListener);
        tuesdayToggle.setOnTouchListener(uncheckListener);
        wednesdayToggle.setOnTouchListener(uncheckListener);
        thursdayToggle.setOnTouchListener(uncheckListener);
        fridayToggle.setOnTouchListener(uncheckListener);
        saturdayToggle.setOnTouchListener(uncheckListener);
        sundayToggle.setOnTouchListener(uncheckListener);

        repeatAllDaysCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking the box acts. Each setChecked here fires that day's listener and
                // so onDayToggled. Unchecking the box leaves the days as they are.
                if (isChecked) {
                    if (mondayToggle != null) mondayToggle.setChecked(true);
                    if (tuesdayToggle != null) tuesdayToggle.setChecked(true);
                    if (wednesdayToggle != null) wednesdayToggle.setChecked(true);
                    if (thursdayToggle != null) thursdayToggle.setChecked(true);
                    if (fridayToggle != null) fridayToggle.setChecked(true);
                    if (saturdayToggle != null) saturdayToggle.setChecked(true);
                    if (sundayToggle != null) sundayToggle.setChecked(true);
                }
            }
        });

        fromTimeRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the current start time and uses the device's 12- or 24-hour
                // setting.
                timePickerDialog = new TimePickerDialog(context, R.style.AppThemeDialog, fromTimeSetListener,
                        fromHour, fromMinute, DateFormat.is24HourFormat(EditBlockScheduleFragment.this.context));
                timePickerDialog.show();
            }
        });

        toTimeRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                timePickerDialog = new TimePickerDialog(context, R.style.AppThemeDialog, toTimeSetListener,
                        toHour, toMinute, DateFormat.is24HourFormat(EditBlockScheduleFragment.this.context));
                timePickerDialog.show();
            }
        });

        allDayCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking sets 00:00 to 23:59:59. The label shows only 23:59, since toTime is
                // built from hours and minutes only.
                if (isChecked) {
                    fromHour = 0;
                    fromMinute = 0;
                    toHour = 23;
                    toMinute = 59;
                    toSecond = 59;

                    long fromTime = TimeUnit.HOURS.toMillis(fromHour) + TimeUnit.MINUTES.toMillis(fromMinute);
                    String text = DeviceUtils.formatDateUtc(fromTime, DeviceUtils.getTimeFormatPattern(context));
                    fromTimeView.setText(text);

                    long toTime = TimeUnit.HOURS.toMillis(toHour) + TimeUnit.MINUTES.toMillis(toMinute);
                    text = DeviceUtils.formatDateUtc(toTime, DeviceUtils.getTimeFormatPattern(context));
                    toTimeView.setText(text);
                } else {
                    // Unchecking drops the saved end back to the whole minute: 23:59 then saves as
                    // 86,340,000 ms instead of 86,399,000 ms.
                    toSecond = 0;
                }
            }
        });

        // Every day toggle passes itself to onDayToggled, so that method can re-check it if it was
        // the last day left on.
        mondayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onDayToggled(EditBlockScheduleFragment.this, mondayToggle);
            }
        });

        tuesdayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onDayToggled(EditBlockScheduleFragment.this, tuesdayToggle);
            }
        });

        wednesdayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onDayToggled(EditBlockScheduleFragment.this, wednesdayToggle);
            }
        });

        thursdayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onDayToggled(EditBlockScheduleFragment.this, thursdayToggle);
            }
        });

        fridayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onDayToggled(EditBlockScheduleFragment.this, fridayToggle);
            }
        });

        saturdayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onDayToggled(EditBlockScheduleFragment.this, saturdayToggle);
            }
        });

        sundayToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onDayToggled(EditBlockScheduleFragment.this, sundayToggle);
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // A fresh dialog is built on each tap and kept in deleteDialog so onPause can
                // dismiss it.
                deleteDialog = new WarningDialog(EditBlockScheduleFragment.this,
                        R.string.confirm_schedule_delete_dialog_description);
                deleteDialog.setPositiveButton(R.string.yes, deleteDialog.new DefaultButtonListener() {

                    @Override
                    public void onClick(View view) {
                        deleteDialog.dismiss();

                        // Only the id is set, since the delete operation (3) needs nothing else.
                        Profile schedule = new Profile();
                        schedule.id = scheduleId;
                        // 3 = delete
                        new BlockScheduleTask(getContext(), schedule, EditBlockScheduleFragment.this,
                                3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    };
                });
                deleteDialog.setNegativeButton(R.string.no);
                deleteDialog.show();
            }
        });

        // Read on every view creation, so the name check sees schedules saved since the screen was
        // last built.
        schedules = DataStore.listBlockSchedules(context);

        // Load schedule data
        if ((scheduleId != null) && (scheduleId >= 4)) {
            Profile loadedSchedule = null;
            DataStore.openDatabase(context);
            Cursor cursor = DataStore.database.query("BlockSchedule", DataStore.blockScheduleColumns,
                    "Id = ? AND DeletionTime IS NULL", new String[]{String.valueOf(scheduleId.longValue())},
                    null, null, null);
            if (cursor.moveToNext()) {
                loadedSchedule = DataStore.cursorToBlockSchedule(cursor);
            }
            cursor.close();
            DataStore.closeDatabase();
            originalSchedule = loadedSchedule;
            editedSchedule = new Profile(originalSchedule);
        } else {
            editedSchedule = new Profile();
            // Ids 1 to 3 prefill a template whose values the user can still change before saving.
            // Ids 0 and -1 leave originalSchedule null and fall to the new-schedule branch below.
            if ((scheduleId != null) && (scheduleId < 4)) {
                originalSchedule = null;
                if (scheduleId == 1) {
                    // The bed-time template runs from 20:00 (72,000,000 ms) to 08:00 (28,800,000
                    // ms), so its start is later than its end.
                    originalSchedule = new Profile(-1L, -1L,
                            null, getString(R.string.bed_time), TimeUnit.HOURS.toMillis(20),
                            TimeUnit.HOURS.toMillis(8),
                            true, true, true, true, true,
                            true, true, null);
                } else if (scheduleId == 2) {
                    originalSchedule = new Profile(-1L, -1L,
                            null, getString(R.string.dinner_time), TimeUnit.HOURS.toMillis(19),
                            TimeUnit.HOURS.toMillis(23),
                            true, true, true, true, true,
                            true, true, null);
                } else if (scheduleId == 3) {
                    // The third template runs from 08:00 to 13:00 with five day flags true and the
                    // last two false.
                    originalSchedule = new Profile(-1L, -1L,
                            null, getString(R.string.college), TimeUnit.HOURS.toMillis(8),
                            TimeUnit.HOURS.toMillis(13),
                            true, true, true, true, true,
                            false, false, null);
                }
            }
        }

        // now editing existing schedule
        if (originalSchedule != null) {
            long scheduleStartTime = originalSchedule.fromTime;
            long scheduleEndTime = originalSchedule.thruTime;

            nameInput.setText(originalSchedule.name);

            // Begin hour
            long millis = scheduleStartTime;
            int beginHour = (int)(TimeUnit.MILLISECONDS.toHours(millis));
            fromHour = beginHour;
            // Minutes past the hour equal total minutes minus whole hours times 60. For 19:30,
            // stored as 70,200,000 ms, that is 1,170 - 19 × 60 = 30.
            long beginMinutes = TimeUnit.MILLISECONDS.toMinutes(millis) -
                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
            int beginMinute = (int)beginMinutes;
            fromMinute = beginMinute;

            // End hour
            millis = scheduleEndTime;
            int endHour = (int) (TimeUnit.MILLISECONDS.toHours(millis));
            toHour = endHour;
            long endMinutes = TimeUnit.MILLISECONDS.toMinutes(millis) -
                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
            int endMinute = (int)endMinutes;
            toMinute = endMinute;

            // 86,399,000 ms is 23 × 3,600,000 + 59 × 60,000 + 59 × 1,000, which is 23:59:59.
            // Checking the box fires its listener, which also sets toSecond to 59 so the saved end
            // is kept.
            boolean allDay = (beginHour == 0) && (beginMinute == 0) && (scheduleEndTime == 86399000);
            allDayCheckBox.setChecked(allDay);

            mondayToggle.setChecked(originalSchedule.monday);
            tuesdayToggle.setChecked(originalSchedule.tuesday);
            wednesdayToggle.setChecked(originalSchedule.wednesday);
            thursdayToggle.setChecked(originalSchedule.thursday);
            fridayToggle.setChecked(originalSchedule.friday);
            saturdayToggle.setChecked(originalSchedule.saturday);
            sundayToggle.setChecked(originalSchedule.sunday);

            String text = DeviceUtils.formatDateUtc(scheduleStartTime, DeviceUtils.getTimeFormatPattern(context));
            fromTimeView.setText(text);

            text = DeviceUtils.formatDateUtc(scheduleEndTime, DeviceUtils.getTimeFormatPattern(context));
            toTimeView.setText(text);

            // creating a new schedule wit default values
        } else {
            // An empty Profile makes originalSchedule non-null for the rest of the fragment's
            // life.
            originalSchedule = new Profile();

            // Checking repeat-all turns on every day, and checking all-day sets 00:00 to 23:59:59
            // through their listeners.
            repeatAllDaysCheckBox.setChecked(true);
            allDayCheckBox.setChecked(true);

        }

        // Run through update so text fields get set
        long fromTime = (TimeUnit.HOURS.toMillis(fromHour) + TimeUnit.MINUTES.toMillis(fromMinute));
        String text = DeviceUtils.formatDateUtc(fromTime, DeviceUtils.getTimeFormatPattern(context));
        fromTimeView.setText(text);
        long toTime = (TimeUnit.HOURS.toMillis(toHour) + TimeUnit.MINUTES.toMillis(toMinute));
        text = DeviceUtils.formatDateUtc(toTime, DeviceUtils.getTimeFormatPattern(context));
        toTimeView.setText(text);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // These two dialogs are dismissed here, while the delete dialog is dismissed in onPause.
        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
        }

        if (messageDialog != null) {
            messageDialog.dismiss();
        }
    }

    @Override
    public String getFragmentTag() {
        return "EditBlockScheduleFragment";
    }

    @Override
    public void onPause() {
        super.onPause();

        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
    }

    public final void showNameConflictDialog() {
        if (messageDialog != null) {
            messageDialog.dismiss();
        }

        messageDialog = new WarningDialog(this, R.string.schedule_name_already_exists);
        messageDialog.setPositiveButton(R.string.cannot_save_waypoint_dialog_ok);
        messageDialog.show();
    }

    @Override
    public void onSuccess(Long scheduleId) {
        // The saved id is handed to BlockListFragment for highlighting only when that fragment is
        // present and no SchedulesListFragment is found.
        final FragmentManager fragmentManager = getParentFragmentManager();
        BlockListFragment blockListFragment =
                (BlockListFragment)fragmentManager.findFragmentByTag("BlockListFragment");
        Fragment schedulesListFragment = fragmentManager.findFragmentByTag("SchedulesListFragment");

        if ((blockListFragment != null) && (schedulesListFragment == null)) {
            blockListFragment.highlightedScheduleId = scheduleId;
        }

        // Pop the back stack until the schedule list entry is on top
        FragmentManager backStack = getActivity().getSupportFragmentManager();
        boolean foundSchedulesList = false;
        // The loop ends when the back stack count reaches 0, or when the entry at index count - 1
        // carries the tag "show_block_schedule_list". If the count starts above 0, it pops at least once.
        while ((backStack.getBackStackEntryCount() > 0) && (!foundSchedulesList)) {
            // The pop runs synchronously, so the count read on the next line already reflects it.
            backStack.popBackStackImmediate();
            int backStackHeight = backStack.getBackStackEntryCount();
            // After a pop that empties the stack, the height is 0 and there is no entry to
            // inspect, so the loop ends on its count test.
            if ((backStackHeight - 1) >= 0) {
                String backStackTag = backStack.getBackStackEntryAt(backStackHeight - 1).getName();
                if (backStackTag.equals("show_block_schedule_list")) {
                    foundSchedulesList = true;
                }
            }
        }
    }

    /**
     * Only error 619 gets a response. Any other code leaves the screen unchanged, with no message
     * shown.
     */
    @Override
    public void onError(int error) {
        // 619: a schedule with this name already exists
        if (error == 619) {
            showNameConflictDialog();
        }
    }

    /**
     * Called when the start picker closes. It stores the chosen start and re-evaluates the all-day
     * box.
     */
    public OnTimeSetListener fromTimeSetListener = new OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            fromHour = hourOfDay;
            fromMinute = minute;

            // All-day can stay checked only if the end is still 23:59:59, meaning toSecond is 59.
            // Unchecking fires the box's listener, which resets toSecond to 0.
            if ((fromHour == 0) && (fromMinute == 0) && (toHour == 23) && (toMinute == 59) && (toSecond == 59)) {
                allDayCheckBox.setChecked(true);
            } else {
                allDayCheckBox.setChecked(false);
            }

            String buffer = "";

            long fromTime = TimeUnit.HOURS.toMillis(fromHour) + TimeUnit.MINUTES.toMillis(fromMinute);
            buffer = DeviceUtils.formatDateUtc(fromTime, DeviceUtils.getTimeFormatPattern(context));
            fromTimeView.setText(buffer);
            long toTime = TimeUnit.HOURS.toMillis(toHour) + TimeUnit.MINUTES.toMillis(toMinute);
            buffer = DeviceUtils.formatDateUtc(toTime, DeviceUtils.getTimeFormatPattern(context));
            toTimeView.setText(buffer);
        }
    };

    /**
     * Called when the end picker closes. Any end picked here is saved on a whole minute.
     */
    public OnTimeSetListener toTimeSetListener = new OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

            toHour = hourOfDay;
            toMinute = minute;
            // With toSecond now 0, the test below is always false, so picking an end time clears
            // the all-day box. Picking 23:59 therefore saves 86,340,000 ms.
            toSecond = 0;

            if ((fromHour == 0) && (fromMinute == 0) && (toHour == 23) && (toMinute == 59) && (toSecond == 59)) {
                allDayCheckBox.setChecked(true);
            } else {
                allDayCheckBox.setChecked(false);
            }

            String buffer = "";
            long fromTime = TimeUnit.HOURS.toMillis(fromHour) + TimeUnit.MINUTES.toMillis(fromMinute);
            buffer = DeviceUtils.formatDateUtc(fromTime, DeviceUtils.getTimeFormatPattern(context));
            fromTimeView.setText(buffer);
            long toTime = TimeUnit.HOURS.toMillis(toHour) + TimeUnit.MINUTES.toMillis(toMinute);
            buffer = DeviceUtils.formatDateUtc(toTime, DeviceUtils.getTimeFormatPattern(context));
            toTimeView.setText(buffer);
        }
    };

    /**
     * Static and given the fragment, so it reads every toggle through that reference. It keeps the
     * repeat-all box equal to "all seven days on".
     */
    public static void onDayToggled(EditBlockScheduleFragment fragment, ToggleButton dayToggle) {

        boolean allDaysEnabled = fragment.mondayToggle.isChecked() && fragment.tuesdayToggle.isChecked()
                && fragment.wednesdayToggle.isChecked() && fragment.thursdayToggle.isChecked()
                && fragment.fridayToggle.isChecked() && fragment.saturdayToggle.isChecked()
                && fragment.sundayToggle.isChecked();

        if (!allDaysEnabled) {
            // Setting the box to true fires its listener, which re-checks days that are already
            // on. Setting it to false does nothing more.
            fragment.repeatAllDaysCheckBox.setChecked(false);
        } else {
            fragment.repeatAllDaysCheckBox.setChecked(true);
        }

        boolean allDaysDisabled = !(fragment.mondayToggle.isChecked() || fragment.tuesdayToggle.isChecked()
                || fragment.wednesdayToggle.isChecked() || fragment.thursdayToggle.isChecked()
                || fragment.fridayToggle.isChecked() || fragment.saturdayToggle.isChecked()
                || fragment.sundayToggle.isChecked());

        // At least one day must stay selected
        if (allDaysDisabled) {
            // Re-checking fires that toggle's listener again, which calls this method once more
            // with one day on. That second pass stops here.
            dayToggle.setChecked(true);
        }
    }

    /**
     * Copies the form fields into editedSchedule. The Save handler calls it just before the task
     * is started.
     */
    public final void readFormIntoSchedule() {

        long fromTime = TimeUnit.HOURS.toMillis(fromHour) + TimeUnit.MINUTES.toMillis(fromMinute);
        // The end includes toSecond. For 08:30 with toSecond 0, this gives 28,800,000 + 1,800,000
        // = 30,600,000 ms.
        long toTime = TimeUnit.HOURS.toMillis(toHour) + TimeUnit.MINUTES.toMillis(toMinute) +
                TimeUnit.SECONDS.toMillis(toSecond);

        // The name is trimmed the same way as in the uniqueness check, so the saved name matches
        // what was compared.
        editedSchedule.name = nameInput.getText().toString().trim();
        editedSchedule.fromTime = fromTime;
        editedSchedule.thruTime = toTime;
        editedSchedule.monday = mondayToggle.isChecked();
        editedSchedule.tuesday = tuesdayToggle.isChecked();
        editedSchedule.wednesday = wednesdayToggle.isChecked();
        editedSchedule.thursday = thursdayToggle.isChecked();
        editedSchedule.friday = fridayToggle.isChecked();
        editedSchedule.saturday = saturdayToggle.isChecked();
        editedSchedule.sunday = sundayToggle.isChecked();

        // New and template schedules also pass their id through here (-1, 0, or 1 to 3), and it
        // becomes the id.
        if (scheduleId != null) {
            editedSchedule.id = scheduleId;
        }
    }
}
