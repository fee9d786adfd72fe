/*
 * Button listener for a warning dialog that closes the dialog and then steps back. It pops the
 * host activity's fragment back stack when the stack has entries, and otherwise navigates up to
 * the parent activity.
 */
package app.fragment;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.dialog.WarningDialog;
import androidx.core.app.NavUtils;

public class PopBackStackClickListener extends WarningDialog.DefaultButtonListener {

    public final CreateWaypointFragment host;
    private final WarningDialog dialog;

    public PopBackStackClickListener(CreateWaypointFragment host, WarningDialog dialog) {
        dialog.super();
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        FragmentManager fm = host.getActivity().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            NavUtils.navigateUpFromSameTask(host.getActivity());
        }
    }

}
