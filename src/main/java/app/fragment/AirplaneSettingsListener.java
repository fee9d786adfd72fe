/*
 * Button listener for a warning dialog that closes the dialog and then opens the system
 * airplane-mode settings screen through the stored context.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.dialog.WarningDialog;

public class AirplaneSettingsListener extends WarningDialog.DefaultButtonListener {

    public final Context context;
    private final WarningDialog dialog;

    public AirplaneSettingsListener(CreateWaypointFragment host, WarningDialog dialog, Context context) {
        // DefaultButtonListener is an inner class of WarningDialog, so its constructor must be
        // called on the dialog instance.
        dialog.super();
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        context.startActivity(new Intent("android.settings.AIRPLANE_MODE_SETTINGS"));
    }

}
