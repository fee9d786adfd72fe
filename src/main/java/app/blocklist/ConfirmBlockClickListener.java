/*
 * Positive button of the block confirmation dialog: saves the fragment's prepared request with the
 * analytics event, then navigates up.
 */
package app.blocklist;

import android.view.View;

import app.dialog.WarningDialog;

public class ConfirmBlockClickListener extends WarningDialog.DefaultButtonListener {

    public final BlockListFragment fragment;

    public ConfirmBlockClickListener(
            BlockListFragment fragment,
            WarningDialog dialog
    ) {
        // The dialog.super() call binds this inner-class listener to the given dialog instance.
        dialog.super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.applyBlock(true);
        fragment.notifyParent();
    }
}
