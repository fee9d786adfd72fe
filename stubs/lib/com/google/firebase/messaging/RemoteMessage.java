// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served): a push message; the app
// reads nothing from it.
package com.google.firebase.messaging;

public class RemoteMessage {
}
