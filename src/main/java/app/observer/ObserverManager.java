/*
 * Owns the background thread and the observers that run on it. startAll must start the thread
 * before registerObservers, because each observer builds its Handler from that thread's looper.
 * stopAll reverses this.
 */
package app.observer;

import android.content.Context;
import android.os.HandlerThread;

import app.devicesync.ConfigSyncHandler;
import app.error.ObserverException;
import app.util.PermissionUtils;
import app.util.SystemInfo;
import device.network.DeviceNetworkCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObserverManager {

  public HandlerThread observerThread;
  public List<Observer> observers = new ArrayList<>();
  public Context context;

  public ObserverManager(Context applicationContext) {
    this.context = applicationContext;
  }

  public void registerObservers() {

    Boolean hasTelephony = null;
    // An exception here leaves hasTelephony null, which the next test treats the same as false.
    try {
      hasTelephony = SystemInfo.hasTelephony(context);
    }
    catch (Exception exception) {
    }

    if (PermissionUtils.isPhoneStateRequested(context) &&
        hasTelephony != null && hasTelephony) {
      observers.add(new DeviceNetworkCollector(context, observerThread,
          Collections.singletonList(new ConfigSyncHandler(context,
                  1))));
    }
  }

  public void startAll() {

    // Create a background thread
    observerThread = new HandlerThread("ObserverExecutor") {
    };

    observerThread.start();

    // Register all the Observers
    registerObservers();

    // Start each Observer
    for (Observer observer : observers) {

      try {
        // Keeps the ObserverException catch below valid
        if (false) {
          throw (ObserverException) null;
        }
        observer.start();
      }
      catch (ObserverException e) {
        // Do nothing
      }
    }
  }

  public void stopAll() {

    for (Observer observer : observers) {
      observer.stop();
    }

    // Clearing the list means a later startAll registers fresh observers rather than restarting
    // stopped ones.
    observers.clear();

    // Stop the thread properly
    if (observerThread != null && observerThread.isAlive()) {
      // quit discards queued messages, so a pending collection does not run after stopping.
      observerThread.quit();
    }
  }
}
