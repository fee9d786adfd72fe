/*
 * Broadcast receiver that reruns its owner's startSync on each restriction change while the device
 * is still unlinked.
 */
package app.restrictions2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.AppPreferences;

public class RestrictionReceiver extends BroadcastReceiver {
    public final ManagedConfigManager owner;

    public RestrictionReceiver(ManagedConfigManager owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // startSync repeats this linked check; checking here skips reading restrictions at all
        // once the device is linked.
        if (!AppPreferences.isDeviceLinked(context)) {
            owner.startSync();
        }
    }
}
