/*
 * Confirm-button handler for the unsaved-settings dialog: it closes the dialog, then pops one
 * back-stack entry, or navigates up to the parent activity when the stack is empty. It changes no
 * title, unlike the waypoint and schedule discard listeners.
 */
package com.sollator.activity;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.dialog.WarningDialog;

import androidx.core.app.NavUtils;

public class DiscardSettingsListener extends WarningDialog.DefaultButtonListener {
    public final SubAdminActivity host;
    private final WarningDialog dialog;

    public DiscardSettingsListener(SubAdminActivity host, WarningDialog dialog) {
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
