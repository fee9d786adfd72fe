package app.supervised.ui;

import android.os.AsyncTask;
import android.view.View;

import app.dialog.WarningDialog;

public class ConfirmDeleteListener extends WarningDialog.DefaultButtonListener {

    public final SupervisedNotificationFragment fragment;

    public ConfirmDeleteListener(SupervisedNotificationFragment notificationFragment, WarningDialog warningDialog) {
        // DefaultButtonListener is an inner class of WarningDialog, so it needs the dialog as its
        // enclosing instance.
        warningDialog.super();
        this.fragment = notificationFragment;
    }

    @Override
    public void onClick(View v) {
        // Closes the dialog
        super.onClick(v);

        SupervisedNotificationFragment f = fragment;
        // Stored on the fragment so onPause can cancel it; it uses the current dataSource and adapter.
        f.deleteAllTask = new SupervisedNotificationFragment.DeleteNotificationsTask(f.dataSource, f.adapter);
        f.deleteAllTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
