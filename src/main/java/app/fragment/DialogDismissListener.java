/*
 * A dialog click listener that dismisses the dialog for any button.
 */
package app.fragment;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnClickListener {

    public DialogDismissListener(CreateWaypointFragment owner) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Guards against a null dialog, so a missing dialog is simply ignored.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
