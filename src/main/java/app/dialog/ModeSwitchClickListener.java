/*
 * Cancel handler for TimeDialog that keeps the block-list fragment's settings as they were, then
 * closes the dialog.
 */
package app.dialog;

import android.view.View;

import app.blocklist.BlockListFragment;
import app.blocklist.ParentHolder;

public class ModeSwitchClickListener implements View.OnClickListener {
    public final TimeDialog dialog;

    public ModeSwitchClickListener(TimeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog's callback must be a ParentHolder; any other type throws ClassCastException.
        BlockListFragment parent = ((ParentHolder) dialog.listener).fragment;
        if(parent.usesTimeLimit){
            parent.highlightTimeLimit();
        }else{
            parent.clearTimeLimitStyle();
        }
        dialog.dismiss();
    }
}
