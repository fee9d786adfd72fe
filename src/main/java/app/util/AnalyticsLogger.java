/*
 * Sends navigation and user-action events and screen names to Firebase Analytics through one
 * shared static instance; each call does nothing while analytics is null, so it must be assigned
 * before anything is recorded.
 */
package app.util;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {

    public static FirebaseAnalytics analytics;

    public static void logNavigation(String itemName) {
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            // The event carries itemName as its only parameter, under ITEM_NAME.
            analytics.logEvent("navigation", bundle);
        }
    }

    public static void setScreen(Activity activity, String name) {
        if (analytics != null) {
            // The same name is passed as both screen name and screen class.
            analytics.setCurrentScreen(activity, name, name);
        }
    }

    public static void logUserAction(String itemName) {
        if (analytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
            analytics.logEvent("user_action", bundle);
        }
    }

}
