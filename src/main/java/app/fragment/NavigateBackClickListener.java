package app.fragment;

import android.view.View;

import app.dialog.WarningDialog;
import androidx.core.app.NavUtils;

/**
 * Navigates back to the previous screen when clicked.
 */
public class NavigateBackClickListener extends WarningDialog.DefaultButtonListener {

    public final CreateWaypointFragment fragment;
    private final WarningDialog dialog;

    public NavigateBackClickListener(CreateWaypointFragment fragment, WarningDialog dialog) {
        dialog.super();
        this.fragment = fragment;
        this.dialog = dialog;
    }

    /**
     * The dialog is dismissed first. When the back stack is empty, nothing is popped and the
     * activity navigates up.
     */
    @Override
    public void onClick(View v) {
        dialog.dismiss();

        androidx.fragment.app.FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            NavUtils.navigateUpFromSameTask(fragment.getActivity());
        }
    }
}
