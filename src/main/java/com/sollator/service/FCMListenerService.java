package com.sollator.service;

/**
 * Receives push messages that ask for a sync. prioritySyncBusy is set while an activity of the app
 * is resumed.
 */
public class FCMListenerService {
    public static boolean prioritySyncBusy;
}
