/*
 * Confirm-button handler for the unsaved schedule-edit dialog: it closes the dialog and pops the
 * back stack, or navigates up when the stack is empty. After a pop it sets the add-schedule title
 * if that fragment is present.
 */
package com.sollator.activity;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.dialog.WarningDialog;

import com.galdalia.security.R;

import androidx.core.app.NavUtils;

public class DiscardScheduleListener extends WarningDialog.DefaultButtonListener {
    public final SubAdminActivity host;
    private final WarningDialog dialog;

    public DiscardScheduleListener(SubAdminActivity host, WarningDialog dialog) {
        // The qualified super call makes the dialog the enclosing instance that the inner
        // superclass requires.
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
            // executePendingTransactions() applies the pop immediately, so the tag lookup below
            // reflects the screen now on top.
            fragmentManager.executePendingTransactions();
            // Restore the title when the add schedule screen is on top again
            if (fragmentManager.findFragmentByTag("AddScheduleFragment") != null) {
                host.setTitle(R.string.add_schedule_title);
            }
        } else {
            // Nothing left to pop, navigate up
            NavUtils.navigateUpFromSameTask(host);
        }
    }
}
