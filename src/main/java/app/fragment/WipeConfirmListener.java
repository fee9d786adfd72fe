/*
 * Positive-button listener of the wipe confirmation dialog. It closes the dialog, logs the action
 * and starts a wipe on the fragment using the password the fragment already checked.
 */
package app.fragment;

import android.os.AsyncTask;
import android.view.View;

import app.dialog.WarningDialog;
import app.util.AnalyticsLogger;

// attached to the wipe confirm button
public class WipeConfirmListener extends WarningDialog.DefaultButtonListener {

    public WipeConfirmListener(final WipeDeviceFragment fragment, final WarningDialog dialog) {
        // DefaultButtonListener is an inner class of WarningDialog, so it is constructed on the
        // dialog instance.
        dialog.super();
        this.fragment = fragment;
        this.dialog = dialog;
    }

    public final WipeDeviceFragment fragment;
    private final WarningDialog dialog;

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        AnalyticsLogger.logUserAction("Wiping Child");
        // WipeDeviceTask is an inner class, so it is created on the fragment; the task is stored
        // in wipeTask and run on the shared thread pool.
        fragment.wipeTask = fragment.new WipeDeviceTask(true, fragment.password);
        fragment.wipeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
