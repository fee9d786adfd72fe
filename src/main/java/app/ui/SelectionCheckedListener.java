package app.ui;

import android.widget.CompoundButton;

import app.blocklist.BlockListFragment;

/**
 * Selection listener for items in the schedule list view.
 */
public class SelectionCheckedListener implements CompoundButton.OnCheckedChangeListener {
    /** ListView host for the object represented by this listener */
    public final ScheduleOptionsAdapter owner;
    /** Position of the view in the content view */
    public final int position;

    /**
     * Constructor.
     *
     * @param owner Owner host
     * @param position Position of the view
     */
    public SelectionCheckedListener(ScheduleOptionsAdapter owner, int position) {
        // The same index is used for owner.options and the fragment's scheduleItems, so the two
        // lists must stay aligned.
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
        // Changes not made by the user are ignored
        if (!switchView.isPressed()) { return; }

        // Store the new selection state and get the ID of the entry
        owner.options.get(position).selected = isChecked;

        // The id is written as a decimal string, for example 42L becomes "42".
        String entryId =
                String.valueOf(
                        ((BlockListFragment) owner.listener)
                                .scheduleItems
                                .get(position)
                                .id
                                .longValue());

        // Every toggled entry is tracked in pendingRemoves; checked entries
        // are also tracked in pendingAdds
        if (!((BlockListFragment) owner.listener).pendingRemoves.contains(entryId)) {
            ((BlockListFragment) owner.listener).pendingRemoves.add(entryId);
        }

        // The contains checks keep both lists free of duplicates. Checking and then unchecking
        // leaves the id in pendingRemoves only.
        if (isChecked && !((BlockListFragment) owner.listener).pendingAdds.contains(entryId)) {
            ((BlockListFragment) owner.listener).pendingAdds.add(entryId);
        } else if (!isChecked && ((BlockListFragment) owner.listener).pendingAdds.contains(entryId)) {
            ((BlockListFragment) owner.listener).pendingAdds.remove(entryId);
        }
    }
}
