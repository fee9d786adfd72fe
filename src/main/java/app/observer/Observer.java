/*
 * Base for value collectors that run on a shared background thread. start and notifyChanged post a
 * NotifyRunnable to a Handler on the given HandlerThread. The runnable asks the subclass's
 * buildValues for a JSON array, sends a local broadcast for certain keys, and passes non-empty
 * results to every listener. Subclasses turn raw values into display strings through the four
 * format methods, which formatValue dispatches to by type.
 */
package app.observer;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.callback.JsonCallback;
import app.crash.CrashReporter;
import app.error.ObserverException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Observer {

  public Context context;
  public HandlerThread thread;
  public Handler handler;
  public boolean enabled = true;
  public List<JsonCallback> listeners;

  public Observer(Context context,
                  HandlerThread thread,
                  List<JsonCallback> listeners) {
    this.context = context;
    this.thread = thread;

    // The looper is taken here, so the thread must already be started.
    handler = new Handler(this.thread.getLooper()) {
    };

    this.listeners = listeners;
  }

  public Observer(Context context,
                  HandlerThread thread,
                  boolean enabled,
                  List<JsonCallback> listeners) {
    this.context = context;
    this.thread = thread;

    handler = new Handler(this.thread.getLooper()) {
    };

    this.enabled = enabled;
    this.listeners = listeners;
  }

  public String formatValue(Object value) {
    // The formatter is chosen by runtime type, and any other type, including null, yields null.
    return (value instanceof Boolean) ? formatBoolean(((Boolean) value).booleanValue()) :
        (value instanceof String) ? formatString((String) value) :
            (value instanceof Integer) ? formatInt((int) value) :
                (value instanceof Long) ? formatLong((Long) value) :
                    null;
  }

  /**
   * Overridden in subclasses; posts an initial collection when enabled.
   */
  @TargetApi(17)
  public void start() {

    // When enabled is false no initial collection is posted, but notifyChanged still posts one on
    // every call.
    if (enabled) {
      handler.post(new NotifyRunnable());
    }
  }

  public abstract void stop();

  public void notifyChanged() {
    handler.post(new NotifyRunnable());
  }

  public class NotifyRunnable implements Runnable {

    @Override
    public void run() {

      // Collect current values and pass them on
      try {
        // Keeps the ObserverException catch below valid
        if (false) {
          throw (ObserverException) null;
        }

        // A SettingNotFoundException or JSONException from buildValues is logged below and ends
        // this run without notifying anyone.
        JSONArray data = buildValues();

        // An empty array is neither broadcast nor delivered, so listeners only see runs that
        // produced at least one entry.
        if (data.length() > 0) {
          broadcastChanges(Observer.this, data);
          for (JsonCallback listener : listeners) {
            listener.onResult(data);
          }
        }

      }
      catch (Settings.SettingNotFoundException e) {
        CrashReporter.logThrowable(context, "SETTINGS_NOT_FOUND_EXCEPTION_01", e);
      }
      catch (JSONException e) {
        CrashReporter.logThrowable(context, "JSON_EXCEPTION_02", e);
      }
      catch (ObserverException e) {
        // Do nothing
      }
    }
  }

  /**
   * Given a data collection method, letting various
   * concrete classes implement their own logic.
   *
   * @throws Settings.SettingNotFoundException
   * @throws JSONException
   */
  public abstract JSONArray buildValues() throws Settings.SettingNotFoundException, JSONException;

  public static void broadcastChanges(Observer observer, JSONArray jsonArray) {

    for (int i = 0; i < jsonArray.length(); i++) {
      try {

        // A bad element, such as one with no key or value, is printed and skipped, and the loop
        // goes on with the rest.
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        String key = jsonObject.getString("key");

        // Send a local broadcast for these keys
        if (key.equals("Accessibility") ||
                key.equals("AppUsage") ||
                key.equals("LocationModePermission")) {

          String value = jsonObject.getString("value");
          LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(observer.context);
          Intent intent = new Intent("device_configuration_changed");
          intent.putExtra("key", key);
          intent.putExtra("value", value);
          broadcaster.sendBroadcast(intent);
        }
      }
      catch (JSONException e) {
        e.printStackTrace();
      }

    }
  }

  public abstract String formatBoolean(boolean value);

  public abstract String formatInt(int value);

  public abstract String formatString(String value);

  public abstract String formatLong(Long value);
}
