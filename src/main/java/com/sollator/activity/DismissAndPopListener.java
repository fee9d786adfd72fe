/*
 * Negative-button handler for the location warning built in SubAdminActivity.onError. It closes
 * the dialog and leaves the current screen, by popping the back stack or by navigating up when the
 * stack is empty.
 */
package com.sollator.activity;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.dialog.WarningDialog;

import androidx.core.app.NavUtils;

public class DismissAndPopListener extends WarningDialog.DefaultButtonListener {
    public final SubAdminActivity host;
    private final WarningDialog dialog;

    public DismissAndPopListener(SubAdminActivity host, WarningDialog dialog) {
        // The qualified super call binds this inner listener to its dialog.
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
        } else {
            // Nothing left to pop, navigate up
            NavUtils.navigateUpFromSameTask(host);
        }
    }
}
