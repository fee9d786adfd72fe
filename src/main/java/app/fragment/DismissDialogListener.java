/*
 * A warning-dialog button listener that dismisses the dialog passed to its constructor on click.
 */
package app.fragment;

import android.view.View;

import app.dialog.WarningDialog;

public class DismissDialogListener extends WarningDialog.DefaultButtonListener {
    private final WarningDialog dialog;

    public DismissDialogListener(AccessFragment fragment, WarningDialog dialog) {
        // The dialog is passed as the enclosing instance that the inner DefaultButtonListener
        // class requires.
        dialog.super();
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
