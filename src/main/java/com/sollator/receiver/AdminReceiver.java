package com.sollator.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.sollator.activity.LockerActivity;

/**
 * This app's device admin; the lock screen's mode 3 removes it.
 */
public class AdminReceiver extends DeviceAdminReceiver {

    /** A request to remove the device admin puts up the lock screen, which asks for the parent's password. */
    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        context.startActivity(new Intent(context, LockerActivity.class).setAction("action_lock")
                .putExtra("extra_lock_mode", 3).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return super.onDisableRequested(context, intent);
    }
}
