/*
 * Set handler for TimeDialog. It copies the picked hours and minutes into the block-list fragment
 * and switches the fragment to time-limit mode, with blocking on and always-block off. It then
 * updates the title and closes the dialog.
 */
package app.dialog;

import android.view.View;

import app.blocklist.BlockListFragment;
import app.blocklist.ParentHolder;
import app.util.DeviceUtils;

public class TimeDialogConfirmListener implements View.OnClickListener {
    public final TimeDialog dialog;

    public TimeDialogConfirmListener(TimeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        TimeDialog.Callback callback = dialog.listener;
        int hours = dialog.timePicker.getHourSelected();
        int minutes = dialog.timePicker.getMinutesSelected();
        BlockListFragment fragment = ((ParentHolder) callback).fragment;
        fragment.timeLimitHours = hours;
        fragment.timeLimitMinutes = minutes;
        fragment.usesTimeLimit = true;
        fragment.blockEnabled = true;
        fragment.isAlwaysBlocked = false;
        fragment.selectTimeLimit();
        // A non-zero limit, such as 1 h 30 min, is shown formatted; 0 h 0 min falls back to the
        // default title.
        if (hours > 0 || minutes > 0) {
            String displayTimeLimit = DeviceUtils.formatBlockTimeLimit(fragment.getContext(), hours, minutes);
            fragment.timeLimitTitle.setText(displayTimeLimit);
        } else {
            fragment.setTimeLimitTitleDefault();
        }
        dialog.dismiss();
    }
}
