package app.fragment;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.dialog.WarningDialog;
import androidx.core.app.NavUtils;

// Either loads the previous fragment, or leaves the screen when the back stack is empty.
public class PopBackStackOrHomeListener extends WarningDialog.DefaultButtonListener {

    public final CreateWaypointFragment host;
    private final WarningDialog dialog;

    public PopBackStackOrHomeListener(CreateWaypointFragment host, WarningDialog dialog) {
        // DefaultButtonListener is an inner class of WarningDialog, so its constructor needs the
        // dialog as the enclosing instance.
        dialog.super();
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, so it closes whichever branch runs.
        dialog.dismiss();
        FragmentManager fragmentManager = host.getActivity().getSupportFragmentManager();
        // A count of 0 means this fragment was not added to the back stack, so there is nothing to
        // pop.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            NavUtils.navigateUpFromSameTask(host.getActivity()); // Leave this screen altogether.
        }
    }

}
