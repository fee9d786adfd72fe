package app.supervised.ui;

import android.view.View;

import com.galdalia.security.R;

import app.dialog.WarningDialog;

public class DeleteClickListener implements View.OnClickListener {
    public final SupervisedNotificationFragment fragment;
    public DeleteClickListener(SupervisedNotificationFragment notificationFragment) {
        this.fragment = notificationFragment;
    }

    @Override
    public void onClick(View v) {
        SupervisedNotificationFragment f = fragment;
        // Each click builds a new dialog and stores it on the fragment, so onPause can dismiss it. The
        // fragment also serves as the dialog's owner.
        f.deleteDialog = new WarningDialog(f, R.string.confirm_notification_delete_dialog_description);
        f.deleteDialog.setPositiveButton(R.string.yes, new ConfirmDeleteListener(f, f.deleteDialog));
        f.deleteDialog.setNegativeButton(R.string.no);
        f.deleteDialog.show();
    }
}
