package app.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

import app.api.MapsApiClient;
import app.db.DataStore;
import app.location.LocationTracker2;
import app.location.NetworkLocationEvent;
import geocoder.GeocodingServer;

/**
 * Hosts one of the map screens for a test, and writes the rows they read. It answers the screens'
 * host callbacks by recording them.
 */
public class MapTestHost extends FragmentActivity implements LandingPageAdminFragment.Listener,
        WaypointDetailFragment.WaypointDetailListener, LocationTracker2.ConnectionCallbacks {
    public long clickedChild = -1;
    public boolean waypointDeleted = false;

    @Override
    public void onChildMarkerClick(long sessionId) {
        clickedChild = sessionId;
    }

    @Override
    public void onLandingPageReady() {
    }

    @Override
    public void onWaypointDetailStart() {
    }

    @Override
    public void onWaypointEditRequested(long waypointId, String name, String address, double latitude, double longitude) {
    }

    @Override
    public void onWaypointDeleted() {
        waypointDeleted = true;
    }

    @Override
    public void onConnected() {
    }

    @Override
    public void onError(NetworkLocationEvent event) {
    }

    /**
     * Shows the fragment in a new host, on the back stack as a screen opened from another, with Play
     * services present so the map works.
     */
    public static MapTestHost show(Fragment fragment) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        MapTestHost host = Robolectric.buildActivity(MapTestHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return host;
    }

    /**
     * Starts the geocoding stand-in and points the app at it. Background tasks run at once, so
     * their answers wait only for the main looper.
     */
    public static GeocodingServer startGeocoder() throws IOException {
        GeocodingServer geocoder = GeocodingServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.sollator", Context.MODE_PRIVATE).edit()
                .putString(MapsApiClient.URL_KEY, geocoder.url()).commit();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        return geocoder;
    }

    public static void insert(String table, Object... columnsAndValues) {
        Context context = RuntimeEnvironment.getApplication();
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        DataStore.openDatabase(context);
        DataStore.database.insert(table, null, values);
        DataStore.closeDatabase();
    }

    /** A child (member and device, both with this id) and its locations as (time, lat, lng) triples. */
    public static void child(long id, String name, Object... locations) {
        insert("Member", "Id", id, "AccountId", 1, "CreationTime", 0, "Username", name, "Name", name);
        insert("Device", "Id", id, "MemberId", id, "UserAgentId", 1, "UserAgentPlatform", "android",
                "CreationTime", 0, "LastModificationTime", 0, "DeviceIdentifier", "d" + id, "Name", name, "Brand", "samsung");
        for (int i = 0; i < locations.length; i += 3) {
            insert("Location", "DeviceId", id, "CreationTime", locations[i], "Type", "Tracking",
                    "Latitude", locations[i + 1], "Longitude", locations[i + 2], "LocationTime", locations[i],
                    "Accuracy", 20);
        }
    }
}
