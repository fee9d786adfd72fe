/*
 * Confirm button for the unblock warning. It closes the dialog, logs and saves the lock for the
 * fragment's current lock type, then notifies the parent.
 */
package app.blocklist;

import android.view.View;

import app.dialog.WarningDialog;
import app.util.AnalyticsLogger;

public class UnblockClickListener extends WarningDialog.DefaultButtonListener {
    public final BlockListFragment fragment;
    private final WarningDialog dialog;

    public UnblockClickListener(BlockListFragment fragment, WarningDialog dialog) {
        // DefaultButtonListener is an inner class of WarningDialog
        dialog.super();
        this.fragment = fragment;
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
        // Only lockType 1 takes the app-lock path; every other value, 2 included, saves the device
        // lock.
        if (fragment.lockType == 1) {
            AnalyticsLogger.logUserAction("Unblock App");
            fragment.saveAppLockAndSync();
        }else{
            AnalyticsLogger.logUserAction("Unblock Device");
            fragment.saveDeviceLockAndSync();
        }
        fragment.notifyParent();
    }
}
