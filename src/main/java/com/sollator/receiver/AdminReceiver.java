package com.sollator.receiver;

import android.app.admin.DeviceAdminReceiver;

/**
 * This app's device admin; the lock screen's mode 3 removes it.
 */
public class AdminReceiver extends DeviceAdminReceiver {
}
