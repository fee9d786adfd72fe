package app.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import java.util.List;

/**
 * The device's own location from the LocationManager. Each fix goes to the TrackerCallback, the
 * newest known one first. Without a location permission the callback is asked for one; with the
 * location setting off the connection callbacks get a NetworkLocationEvent that opens it.
 */
public class LocationTracker2 implements LocationListener {

    /**
     * Without a fix for this long the updates stop and the callback hears onTimeout.
     */
    public static final long TIMEOUT_MILLIS = 30000;

    public interface TrackerCallback {
        void onLocation(Location location);

        void onPermissionRequired();

        void onLocationUnavailable();

        void onTimeout();
    }

    public interface ConnectionCallbacks {
        void onConnected();

        void onError(NetworkLocationEvent event);
    }

    public final Context context;
    public final TrackerCallback callback;
    public final ConnectionCallbacks connectionCallbacks;
    public final Looper looper;
    public final LocationManager locationManager;
    public final Handler handler;
    public boolean singleUpdate;
    public boolean updating = false;

    public final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            stopUpdates();
            callback.onTimeout();
        }
    };

    /**
     * A null looper delivers the fixes on the main thread.
     */
    public LocationTracker2(Context context, TrackerCallback callback, ConnectionCallbacks connectionCallbacks, Looper looper) {
        this.context = context;
        this.callback = callback;
        this.connectionCallbacks = connectionCallbacks;
        this.looper = looper == null ? Looper.getMainLooper() : looper;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.handler = new Handler(this.looper);
    }

    /**
     * Listens to every enabled provider; singleUpdate stops after the first fix.
     */
    @SuppressLint("MissingPermission")
    public void requestUpdates(boolean singleUpdate) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionRequired();
            return;
        }
        if (!LocationManagerCompat.isLocationEnabled(locationManager)) {
            connectionCallbacks.onError(new NetworkLocationEvent());
            return;
        }
        List<String> providers = locationManager.getProviders(true);
        if (providers.isEmpty()) {
            callback.onLocationUnavailable();
            return;
        }
        connectionCallbacks.onConnected();
        stopUpdates();
        this.singleUpdate = singleUpdate;
        updating = true;
        Location newest = null;
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, 0, 0, this, looper);
            Location known = locationManager.getLastKnownLocation(provider);
            if (known != null && (newest == null || known.getTime() > newest.getTime())) {
                newest = known;
            }
        }
        handler.postDelayed(timeout, TIMEOUT_MILLIS);
        if (newest != null) {
            // Like the platform's fixes, the known one arrives later, on the looper.
            final Location known = newest;
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    onLocationChanged(known);
                }
            }, this, SystemClock.uptimeMillis());
        }
    }

    public void stopUpdates() {
        handler.removeCallbacks(timeout);
        handler.removeCallbacksAndMessages(this);
        if (updating) {
            updating = false;
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        handler.removeCallbacks(timeout);
        if (singleUpdate) {
            stopUpdates();
        }
        callback.onLocation(location);
    }
}
