/*
 * Positive-button handler for the location warning: it closes the dialog and starts the resolution
 * held by the NetworkLocationEvent, so the user can turn location on.
 */
package com.sollator.activity;

import android.content.IntentSender;
import android.view.View;

import app.dialog.WarningDialog;

import app.location.NetworkLocationEvent;

public class EnableLocationListener extends WarningDialog.DefaultButtonListener {
    public final SubAdminActivity host;
    private final WarningDialog dialog;
    public final NetworkLocationEvent locationEvent;

    public EnableLocationListener(SubAdminActivity host, WarningDialog dialog, NetworkLocationEvent event) {
        dialog.super();
        this.host = host;
        this.dialog = dialog;
        locationEvent = event;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // In SubAdminActivity, code 3 sets mSettingsEditActivityPending, and onPostResume reads
        // that flag to start location updates in CreateWaypointFragment.
        try {
            // The result arrives in onActivityResult() with request code 3
            locationEvent.startResolution(host, 3);
        } catch (IntentSender.SendIntentException sendEx) {
            // Ignore the error.
            sendEx.printStackTrace();
        }
    }
}
