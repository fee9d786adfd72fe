package com.galdalia.security;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.ApiClient;
import app.api.MapsApiClient;
import backend.BackendServer;
import geocoder.GeocodingServer;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start runner, not a test (no surefire pattern matches its name). It starts the app as a
 * launcher would, follows the activities it starts and prints the one on screen with its texts:
 *   mvn -q test -Dtest=AppRun                        the manifest's LAUNCHER activity
 *   mvn -q test -Dtest=AppRun -Dactivity=com.x.Foo   another activity
 *   ... -Dchannel=NAME -Dmethod=M [-Dargs='{"k":"v"}'] plays Dart: hands the channel NAME that the
 *   activity on screen registered the MethodCall M and prints the reply.
 * The backend's and the geocoding service's stand-ins (stubs/server) run on free ports of
 * 127.0.0.1; the app's URL settings point at them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BackendServer backend = BackendServer.start();
        GeocodingServer geocoder = GeocodingServer.start();
        context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE).edit()
                .putString(ApiClient.BASE_URL_KEY, backend.url())
                .putString(MapsApiClient.URL_KEY, geocoder.url()).commit();
        System.out.println("backend stand-in at " + backend.url());
        // Play services, which the maps stand-in stands for, count as installed.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(context.getPackageManager()).installPackage(playServices);
        String name = System.getProperty("activity");
        Intent intent = name != null
                ? new Intent().setClassName(context, name)
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = start(intent);
        // Follow the activities that each one starts, as the system would.
        for (int i = 0; i < 10; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            System.out.println("-> " + next.getComponent().getClassName());
            activity = start(next);
        }
        print(activity);

        String channel = System.getProperty("channel");
        if (channel != null) {
            Map<String, Object> args = new HashMap<>();
            String json = System.getProperty("args");
            if (json != null) {
                JSONObject o = new JSONObject(json);
                for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                    String key = k.next();
                    args.put(key, o.get(key));
                }
            }
            final Object[] reply = new Object[1];
            MethodChannel.Result result = new MethodChannel.Result() {
                public void success(Object r) { reply[0] = "success: " + r; }
                public void error(String c, String m, Object d) { reply[0] = "error: " + c + " " + m + " " + d; }
                public void notImplemented() { reply[0] = "not implemented"; }
            };
            boolean found = ((FlutterActivity) activity).getFlutterEngine().getDartExecutor()
                    .callChannel(channel, new MethodCall(System.getProperty("method"), args), result);
            if (!found) System.out.println("no channel " + channel);
            for (int i = 0; found && reply[0] == null && i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (reply[0] == null) Thread.sleep(100);
            }
            System.out.println("<- " + reply[0]);
            print(activity);
        }
    }

    private static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getName() + " shows:");
        for (String t : texts) System.out.println("  " + t);
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            if (tv.getText().length() > 0) out.add(tv.getText().toString());
            else if (tv.getHint() != null) out.add("[hint] " + tv.getHint());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }
}
