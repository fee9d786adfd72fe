package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.galdalia.security.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import app.db.DataStore;
import app.geo.GeoUtils;
import com.google.android.gms.maps.model.LatLng;
import geocoder.GeocodingServer;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {
    static final LatLng PLAZA_MAYOR = new LatLng(40.4155, -3.7074);
    final Context context = RuntimeEnvironment.getApplication();
    GeocodingServer geocoder;
    CreateWaypointFragment form;

    @Before
    public void startGeocoder() throws Exception {
        geocoder = MapTestHost.startGeocoder();
    }

    @After
    public void stopGeocoder() {
        // The form looks up the address under the map a second after the camera stops: not here.
        if (form != null) {
            form.executor.shutdownNow();
        }
        geocoder.stop();
    }

    /** A new place form, after the device's location fix at Plaza Mayor and its address lookup. */
    private CreateWaypointFragment newPlaceAtPlazaMayor() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        CreateWaypointFragment fragment = form = new CreateWaypointFragment();
        MapTestHost.show(fragment);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(PLAZA_MAYOR.latitude);
        fix.setLongitude(PLAZA_MAYOR.longitude);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static void waypoint(long id, String name, LatLng at) {
        MapTestHost.insert("Waypoint", "Id", id, "AccountId", 1, "CreationTime", 0, "LastModificationTime", 0,
                "Name", name, "Address", name, "Latitude", at.latitude, "Longitude", at.longitude, "Radius", 150);
    }

    /** The queued Waypoint changes as "method parameter" lines. */
    private String queued() {
        DataStore.openDatabase(context);
        Cursor cursor = DataStore.database.rawQuery("SELECT Method, Parameter FROM RequestQueue WHERE Path = 'Waypoint'", null);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            rows.append(cursor.getInt(0)).append(' ').append(cursor.getString(1)).append('\n');
        }
        cursor.close();
        DataStore.closeDatabase();
        return rows.toString();
    }

    @Test
    public void aPlaceWithoutANameIsRefused() {
        CreateWaypointFragment fragment = newPlaceAtPlazaMayor();
        fragment.saveWaypoint();
        assertEquals(context.getString(R.string.cannot_save_waypoint_dialog_description), fragment.dialog.message);
        assertEquals("", queued());
    }

    @Test
    public void aPlaceOverlappingAnotherIsRefused() {
        // 150 m + 150 m + 100 m: a centre 390 m away overlaps.
        waypoint(5, "Home", GeoUtils.offset(PLAZA_MAYOR, 390, 90));
        CreateWaypointFragment fragment = newPlaceAtPlazaMayor();
        fragment.nameEditText.setText("School");
        fragment.saveWaypoint();
        assertEquals(context.getString(R.string.cannot_save_waypoint_already_exist_dialog_description), fragment.dialog.message);
        assertEquals("", queued());
    }

    @Test
    public void aGoodPlaceIsSavedWithItsAddressAndQueued() throws Exception {
        waypoint(5, "Home", GeoUtils.offset(PLAZA_MAYOR, 410, 90));
        CreateWaypointFragment fragment = newPlaceAtPlazaMayor();
        fragment.nameEditText.setText("School");
        fragment.saveWaypoint();
        String[] change = queued().trim().split(" ", 2);
        assertEquals("1", change[0]);
        JSONObject row = new JSONObject(change[1]);
        assertEquals("School", row.getString("Name"));
        assertEquals("Plaza Mayor, 28012 Madrid, Spain", row.getString("Address"));
        assertEquals(150, row.getInt("Radius"));
    }

    @Test
    public void deletingAPlaceQueuesTheDeletion() throws Exception {
        waypoint(5, "Home", PLAZA_MAYOR);
        WaypointDetailFragment fragment = new WaypointDetailFragment();
        Bundle args = new Bundle();
        args.putLong("extra_waypoint_id", 5);
        fragment.setArguments(args);
        MapTestHost host = MapTestHost.show(fragment);
        assertEquals(150, fragment.circle.radius, 0);

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.menu_detail_delete));
        fragment.dialog.positiveButton.performClick();
        assertEquals("2 " + new JSONObject().put("Id", 5), queued().trim());
        assertTrue(host.waypointDeleted);
    }
}
