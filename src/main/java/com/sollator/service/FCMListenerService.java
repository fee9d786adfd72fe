package com.sollator.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.util.AppPreferences;

/**
 * Receives push messages that ask for a sync. prioritySyncBusy is set while an activity of the app
 * is resumed.
 */
public class FCMListenerService extends FirebaseMessagingService {
    public static boolean prioritySyncBusy;

    /** A push says the account's data changed on the server: sync it ("3": a push). */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        SynchronizerService.startSync(this, "3");
    }

    /** The push token is the device token sent when the device is linked. */
    @Override
    public void onNewToken(String token) {
        AppPreferences.setDeviceToken(this, token);
    }
}
