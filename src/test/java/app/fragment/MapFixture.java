package app.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.google.android.gms.maps.model.LatLng;
import com.sollator.activity.ConsoleFixture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import app.api.MapsApiClient;
import backend.BackendServer;
import geocoder.GeocodingServer;

/**
 * What the map screens need around a parent console (ConsoleFixture): Play services present, the
 * geocoding stand-in, and a child's locations or the account's places on the backend stand-in.
 * Tests that extend this class get both stand-ins and a parent account with one child, Bea.
 */
public abstract class MapFixture {
    final Context context = RuntimeEnvironment.getApplication();
    BackendServer backend;
    GeocodingServer geocoder;
    BackendServer.Account account;

    @Before
    public void parentWithOneChild() throws Exception {
        backend = BackendServer.start();
        geocoder = startGeocoder();
        account = ConsoleFixture.parentAccount(context, backend, "Bea");
    }

    @After
    public void stopServers() {
        backend.stop();
        geocoder.stop();
    }

    /** Installs Play services (so the maps work), starts the geocoding stand-in and points the app at it. */
    public static GeocodingServer startGeocoder() throws IOException {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        GeocodingServer geocoder = GeocodingServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("com.sollator", 0).edit()
                .putString(MapsApiClient.URL_KEY, geocoder.url()).commit();
        return geocoder;
    }

    /** The child device's locations, as (time, lat, lng) triples; the device gets the brand a phone reports. */
    public static void locations(BackendServer.Account account, long deviceId, Object... locations) throws Exception {
        for (JSONObject device : account.rows("Device")) {
            if (device.getLong("Id") == deviceId) {
                device.put("Brand", "samsung");
            }
        }
        for (int i = 0; i < locations.length; i += 3) {
            account.rows("Location").add(new JSONObject().put("Id", account.rows("Location").size() + 1)
                    .put("DeviceId", deviceId).put("CreationTime", locations[i]).put("Type", "Tracking")
                    .put("Latitude", locations[i + 1]).put("Longitude", locations[i + 2])
                    .put("LocationTime", locations[i]).put("Accuracy", 20));
        }
    }

    public static void waypoint(BackendServer.Account account, long id, String name, LatLng at) throws Exception {
        account.rows("Waypoint").add(new JSONObject().put("Id", id).put("AccountId", account.id).put("CreationTime", 0)
                .put("LastModificationTime", 0).put("Name", name).put("Address", name)
                .put("Latitude", at.latitude).put("Longitude", at.longitude).put("Radius", 150));
    }
}
