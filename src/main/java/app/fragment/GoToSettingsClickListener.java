/*
 * Dismisses the CreateWaypointFragment's warning dialog, logs the action and calls
 * DeviceUtils.openAppSettings with the fragment's activity and the value 2.
 */
package app.fragment;

import android.view.View;

import app.dialog.WarningDialog;
import app.util.AnalyticsLogger;
import app.util.DeviceUtils;

/**
 * Opens the app settings when the go to settings button is clicked.
 */
public class GoToSettingsClickListener extends WarningDialog.DefaultButtonListener {

    private final WarningDialog dialog;
    public final CreateWaypointFragment fragment;

    public GoToSettingsClickListener(CreateWaypointFragment fragment, WarningDialog dialog) {
        // DefaultButtonListener is an inner class of WarningDialog, so the qualified
        // dialog.super() call binds this listener to the dialog instance it serves.
        dialog.super();
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        AnalyticsLogger.logUserAction("App Permissions Go To Settings");
        DeviceUtils.openAppSettings(fragment.getActivity(), 2);
    }
}
