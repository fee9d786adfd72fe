package app.location;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

/**
 * The device's location setting is off. startResolution opens that setting; the activity gets
 * requestCode in onActivityResult when the user comes back.
 */
public class NetworkLocationEvent {

    public void startResolution(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }
}
