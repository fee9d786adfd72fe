/*
 * Confirm-button handler for an unsaved-changes dialog: it closes the dialog, then pops the host's
 * back stack, or navigates up when the stack is empty. After a pop it restores the place title if
 * the waypoint detail fragment is present.
 */
package com.sollator.activity;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.dialog.WarningDialog;

import com.galdalia.security.R;

import androidx.core.app.NavUtils;

public class DiscardAndPopListener extends WarningDialog.DefaultButtonListener {
    public final SubAdminActivity host;
    private final WarningDialog dialog;

    public DiscardAndPopListener(SubAdminActivity host, WarningDialog dialog) {
        // WarningDialog.DefaultButtonListener is an inner class, so the dialog must be passed as
        // the enclosing instance of the superclass.
        dialog.super();
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        FragmentManager fragmentManager = host.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            // Applies the pop now, so the tag lookup below sees the fragments left after it.
            fragmentManager.executePendingTransactions();
            // Restore the title when the waypoint details are on top again
            if (fragmentManager.findFragmentByTag("WaypointDetailFragmentTag") != null) {
                host.setTitle(R.string.place);
            }
        } else {
            // Nothing left to pop, navigate up
            NavUtils.navigateUpFromSameTask(host);
        }
    }
}
