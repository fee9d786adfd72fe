/*
 * Confirm-button handler for the dialog from SubAdminActivity.showUnsavedChangesDialog. It closes
 * the dialog and applies the title that onBackPressed left in mPendingToolbarTitle. It then pops
 * the back stack, or navigates up when the stack is empty.
 */
package com.sollator.activity;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.dialog.WarningDialog;

import androidx.core.app.NavUtils;

public class DiscardAndRestoreListener extends WarningDialog.DefaultButtonListener {
    public final SubAdminActivity host;
    private final WarningDialog dialog;

    public DiscardAndRestoreListener(SubAdminActivity host, WarningDialog dialog) {
        dialog.super();
        this.host = host;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        // -1 means no title is waiting; resetting it stops the same title from being applied again
        // on a later confirm.
        if (host.mPendingToolbarTitle != -1) {
            host.setTitle(host.mPendingToolbarTitle);
            host.mPendingToolbarTitle = -1;
        }

        FragmentManager fragmentManager = host.getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            // Nothing left to pop, navigate up
            NavUtils.navigateUpFromSameTask(host);
        }
    }
}
