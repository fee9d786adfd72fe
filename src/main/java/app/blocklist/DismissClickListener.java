/*
 * Button listener whose click closes the WarningDialog it was built with and does nothing else.
 */
package app.blocklist;

import android.view.View;

import app.dialog.WarningDialog;

public class DismissClickListener extends WarningDialog.DefaultButtonListener {
    private final WarningDialog dialog;

    /**
     * dialog.super() binds the inner superclass to this same dialog.
     */
    public DismissClickListener(BlockListFragment fragment, WarningDialog dialog) {
        // DefaultButtonListener is an inner class of WarningDialog
        dialog.super();
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view)
    {
        dialog.dismiss();
    }
}
