/*
 * Settings button for the storage warning dialog in the photo flow: after default handling it
 * opens the app's settings page with request code 10, which PhotoCropActivity treats as a return
 * from settings.
 */
package app.base;

import android.view.View;

import app.dialog.WarningDialog;
import app.util.DeviceUtils;

public class StorageSettingsListener extends WarningDialog.DefaultButtonListener {
    public final PhotoCropActivity photoActivity;

    public StorageSettingsListener(PhotoCropActivity photoActivity, WarningDialog dialog) {
        dialog.super();
        this.photoActivity = photoActivity;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        DeviceUtils.openAppSettings(photoActivity, 10);
    }
}
