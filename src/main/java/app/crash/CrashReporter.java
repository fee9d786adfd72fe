package app.crash;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.AppPreferences;

/**
 * Sends the errors the app catches to Crashlytics, each logged under a tag saying where it
 * happened.
 */
public class CrashReporter {

    public static final String TAG = "CrashReporter";

    /** Once the device is linked, its reports carry its identifier. */
    public static void init(Context context) {
        FirebaseCrashlytics.getInstance().setUserId(AppPreferences.getNewDeviceIdentifier(context));
    }

    public static void logThrowable(Context context, String tag, Throwable throwable) {
        Log.w(TAG, tag, throwable);
        FirebaseCrashlytics.getInstance().recordException(throwable);
    }

    /** An error without an exception: message is what went wrong. */
    public static void logException(Context context, String tag, String message) {
        logThrowable(context, tag, new Exception(message));
    }

    public static void logExceptionWithMessage(Context context, String tag, String message, Exception exception) {
        logThrowable(context, tag, new Exception(message, exception));
    }

    /** Logs message; the caller records its error when report is set. */
    public static boolean shouldReport(Context context, String message, boolean report) {
        Log.w(TAG, String.valueOf(message));
        return report;
    }
}
