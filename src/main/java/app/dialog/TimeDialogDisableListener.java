/*
 * Disable handler for TimeDialog. It drops the time limit and resets its style and title, then
 * settles the fragment's blocking mode before closing.
 */
package app.dialog;

import android.view.View;

import app.blocklist.BlockListFragment;
import app.blocklist.ParentHolder;

public class TimeDialogDisableListener implements View.OnClickListener {
    public final TimeDialog dialog;

    public TimeDialogDisableListener(TimeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        BlockListFragment fragment = ((ParentHolder)dialog.listener).fragment;
        fragment.timeLimitHours = 0;
        fragment.timeLimitMinutes = 0;
        fragment.clearTimeLimitStyle();
        fragment.usesTimeLimit = false;
        // Always-block stays on if it was set. Without it and without schedules, blocking turns
        // off. With schedules, blockEnabled is left unchanged.
        if(fragment.isAlwaysBlocked){
            fragment.blockEnabled = true;
            fragment.isAlwaysBlocked = true;
            fragment.highlightAlwaysBlock();
        } else if(!fragment.hasSchedules) {
            fragment.blockEnabled = false;
            fragment.isAlwaysBlocked = false;
            fragment.highlightNoBlock();
        }
        fragment.setTimeLimitTitleDefault();
        dialog.dismiss();
    }
}
