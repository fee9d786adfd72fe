/*
 * Click handler that opens the time-limit picker for the fragment, or shows the update-required
 * dialog instead when lockType is 2 and isOlderThan191 is set.
 */
package app.blocklist;

import android.view.View;

public class ToggleClickListener implements View.OnClickListener {
    public final BlockListFragment fragment;

    public ToggleClickListener(BlockListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        if(fragment.lockType == 2 && fragment.isOlderThan191){
            BlockListFragment.showUpdateRequiredDialog(fragment);
        }else{
            // userChanged is set only on this branch, not when the update dialog is shown.
            fragment.userChanged = true;
            BlockListFragment.showTimeLimitPicker(fragment);
        }
    }
}
