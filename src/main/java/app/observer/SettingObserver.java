/*
 * Adapts Observer to Android settings. A ContentObserver on the observer's handler turns each
 * change at the subclass's settings Uri into notifyChanged, so a fresh collection runs on the
 * background thread. start posts the initial collection, then resolves getUri and registers. stop
 * unregisters.
 */
package app.observer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.HandlerThread;

import app.callback.JsonCallback;

import java.util.List;

public abstract class SettingObserver extends Observer {

  public ContentObserver observer;
  public Uri uri;

  /**
   * Creates an observer that is notified of changes through a ContentObserver.
   */
  public SettingObserver(Context context,
                         HandlerThread thread,
                         boolean enabled,
                         List<JsonCallback> listeners) {
    super(context, thread, enabled, listeners);

    // Both onChange overloads route to notifyChanged, so selfChange and the changed Uri are
    // ignored.
    observer = new ContentObserver(handler) {

      @Override
      public void onChange(boolean selfChange) {
        notifyChanged();
      }

      @Override
      public void onChange(boolean selfChange, Uri uri) {
        notifyChanged();
      }
    };
  }

  public SettingObserver(Context context,
                         HandlerThread thread,
                         List<JsonCallback> listeners) {
    super(context, thread, listeners);

    observer = new ContentObserver(handler) {

      @Override
      public void onChange(boolean selfChange) {
        notifyChanged();
      }

      @Override
      public void onChange(boolean selfChange, Uri uri) {
        notifyChanged();
      }
    };
  }

  @Override
  public String formatBoolean(boolean value) {
    // Only booleans get a display string here. The other formatters return null, so formatValue
    // yields null for any non-boolean value.
    return value ? "Enabled" : "Disabled";
  }

  @Override
  public String formatInt(int value) {
    return null;
  }

  @Override
  public String formatString(String value) {
    return null;
  }

  @Override
  public String formatLong(Long value) {
    return null;
  }

  @Override
  public void start() {
    super.start();

    // uri must be set before register, which watches it and its descendants. Registration happens
    // even when enabled is false.
    uri = getUri();
    register();
  }

  @Override
  public void stop() {
    ContentResolver resolver = context.getContentResolver();
    resolver.unregisterContentObserver(observer);
  }

  public void register() {
    ContentResolver resolver = context.getContentResolver();
    resolver.registerContentObserver(uri, true, observer);
  }

  public abstract Uri getUri();
}
