/*
 * Button handler for a CreateWaypointFragment warning dialog: it dismisses the dialog, logs the
 * go-to-settings action and opens the app settings for the fragment's activity, passing 3 where
 * GoToSettingsClickListener passes 2.
 */
package app.fragment;

import android.view.View;

import app.dialog.WarningDialog;
import app.util.AnalyticsLogger;
import app.util.DeviceUtils;

public class GoToSettingsAltClickListener extends WarningDialog.DefaultButtonListener {

    private final WarningDialog dialog;
    public final CreateWaypointFragment fragment;

    public GoToSettingsAltClickListener(CreateWaypointFragment fragment, WarningDialog dialog) {
        dialog.super();
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        AnalyticsLogger.logUserAction("App Permissions Go To Settings");
        DeviceUtils.openAppSettings(fragment.getActivity(), 3);
    }
}
