package app.ui;

import android.view.View;

import app.blocklist.BlockListFragment;

/**
 * Handler for the secondary action clicks of the schedule options list.
 */
public class SecondaryActionClickListener implements View.OnClickListener {

    public final ScheduleOptionsAdapter owner;

    public SecondaryActionClickListener(ScheduleOptionsAdapter owner) {
        this.owner = owner;
    }

    /**
     * owner.listener must be a BlockListFragment. The click is forwarded to its editListener.
     */
    @Override
    public void onClick(View v) {
        ((BlockListFragment) owner.listener).editListener.onEditCancelled();
    }
}
