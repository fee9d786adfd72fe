/*
 * Positive-button listener for a warning dialog on the member setup screen: after the dialog's
 * default button handling, it logs the choice and opens the app's system settings page.
 */
package app.base;

import android.view.View;

import com.sollator.activity.SetupMemberActivity;

import app.dialog.WarningDialog;
import app.util.AnalyticsLogger;
import app.util.DeviceUtils;

public class AppPermissionSettingsListener extends WarningDialog.DefaultButtonListener {
    public final SetupMemberActivity activity;

    public AppPermissionSettingsListener(SetupMemberActivity activity, WarningDialog dialog) {
        // The qualified super call binds this inner-class listener to the given dialog.
        dialog.super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        AnalyticsLogger.logUserAction("App Permissions Go To Settings");
        DeviceUtils.openAppSettings(activity, 4);
    }
}
