/*
 * Positive button of the clear-all confirmation: it closes the dialog and runs
 * ClearNotificationsRunnable in a RunnableTask on the thread pool.
 */
package app.notification.fragment;

import android.os.AsyncTask;
import android.view.View;

import app.dialog.WarningDialog;

public class DeleteConfirmListener extends WarningDialog.DefaultButtonListener
{
    public final NotificationsFragment  fragment;
    private final WarningDialog         dialog;

    public DeleteConfirmListener(NotificationsFragment fragment, WarningDialog dialog)
    {
        // DefaultButtonListener is an inner class of WarningDialog, so it needs the dialog as its
        // enclosing instance.
        dialog.super();
        this.dialog = dialog;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        dialog.dismiss();
        new NotificationsFragment.RunnableTask(new ClearNotificationsRunnable(fragment)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
