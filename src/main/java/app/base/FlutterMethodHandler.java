/*
 * Handles calls from the Flutter lock screen over a method channel: "unlock" hands the entered
 * password to a background check, and "gotoHomeScreen" runs the activity's back action and replies
 * true. Other method names get no reply.
 */
package app.base;

import android.os.AsyncTask;

import com.sollator.activity.LockerFlutterActivity;

import app.util.PasswordCheckTask;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class FlutterMethodHandler implements MethodChannel.MethodCallHandler {
    public final Object activity;

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result channelResult) {
        LockerFlutterActivity lockerFlutterActivity = (LockerFlutterActivity) activity;
        // The channel result is parked on the activity rather than answered here; this method
        // never replies to "unlock" itself.
        if (methodCall.method.equals("unlock")) {
            lockerFlutterActivity.pendingResult = channelResult;
            new PasswordCheckTask(lockerFlutterActivity, (String) methodCall.argument("password"))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else if (methodCall.method.equals("gotoHomeScreen")) {
            lockerFlutterActivity.pendingResult = channelResult;
            lockerFlutterActivity.onBackPressed();
            lockerFlutterActivity.pendingResult.success(Boolean.TRUE);
        }
    }

    public FlutterMethodHandler(LockerFlutterActivity activity) {
        this.activity = activity;
    }
}
