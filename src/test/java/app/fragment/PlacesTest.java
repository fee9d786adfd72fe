package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.galdalia.security.R;
import com.sollator.activity.AdminActivity;
import com.sollator.activity.ConsoleFixture;
import com.sollator.activity.SubAdminActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.db.DataStore;
import app.geo.GeoUtils;
import com.google.android.gms.maps.model.LatLng;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest extends MapFixture {
    static final LatLng PLAZA_MAYOR = new LatLng(40.4155, -3.7074);
    CreateWaypointFragment form;
    ActivityController<SubAdminActivity> controller;

    @After
    public void stopLookups() {
        // The form looks up the address under the map a second after the camera stops: not here.
        if (form != null) {
            form.executor.shutdownNow();
        }
    }

    /** The places section of the console, after the sync. */
    private static AdminActivity places() throws Exception {
        AdminActivity admin = ConsoleFixture.syncedAdmin();
        ConsoleFixture.openSection(admin, 3);
        return admin;
    }

    /** The SubAdminActivity screen that the console started. */
    private SubAdminActivity started(AdminActivity admin) {
        Intent intent = shadowOf(admin).getNextStartedActivity();
        controller = Robolectric.buildActivity(SubAdminActivity.class, intent).setup();
        SubAdminActivity activity = controller.get();
        ConsoleFixture.idle();
        return activity;
    }

    /** The new place form, opened with the device's last known location at Plaza Mayor, after its address lookup. */
    private SubAdminActivity newPlaceAtPlazaMayor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(PLAZA_MAYOR.latitude);
        fix.setLongitude(PLAZA_MAYOR.longitude);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        AdminActivity admin = places();
        admin.findViewById(R.id.waypoint_list_add_b).performClick();
        SubAdminActivity activity = started(admin);
        form = (CreateWaypointFragment) activity.getSupportFragmentManager().findFragmentById(R.id.sub_admin_container);
        return activity;
    }

    private void save(SubAdminActivity activity, String name) {
        form.nameEditText.setText(name);
        activity.toolbar.getMenu().findItem(R.id.menu_create_waypoint_done).getActionView().performClick();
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
    public void aPlaceWithoutANameIsRefused() throws Exception {
        save(newPlaceAtPlazaMayor(), "");
        assertEquals(context.getString(R.string.cannot_save_waypoint_dialog_description), form.dialog.message);
        assertEquals("", queued());
    }

    @Test
    public void aPlaceOverlappingAnotherIsRefused() throws Exception {
        // 150 m + 150 m + 100 m: a centre 390 m away overlaps.
        MapFixture.waypoint(account, 5, "Home", GeoUtils.offset(PLAZA_MAYOR, 390, 90));
        save(newPlaceAtPlazaMayor(), "School");
        assertEquals(context.getString(R.string.cannot_save_waypoint_already_exist_dialog_description), form.dialog.message);
        assertEquals("", queued());
    }

    @Test
    public void aGoodPlaceIsSavedWithItsAddressAndQueued() throws Exception {
        MapFixture.waypoint(account, 5, "Home", GeoUtils.offset(PLAZA_MAYOR, 410, 90));
        save(newPlaceAtPlazaMayor(), "School");
        String[] change = queued().trim().split(" ", 2);
        assertEquals("1", change[0]);
        JSONObject row = new JSONObject(change[1]);
        assertEquals("School", row.getString("Name"));
        assertEquals("Plaza Mayor, 28012 Madrid, Spain", row.getString("Address"));
        assertEquals(150, row.getInt("Radius"));
    }

    @Test
    public void aSearchAfterARefusedSaveOnlyMovesTheMap() throws Exception {
        SubAdminActivity activity = newPlaceAtPlazaMayor();
        form.searchEditText.setText("Puerta del Sol");
        save(activity, "");
        ConsoleFixture.idle();
        assertEquals(context.getString(R.string.cannot_save_waypoint_dialog_description), form.dialog.message);

        form.nameEditText.setText("School");
        form.searchEditText.setText("Alcala");
        form.searchButton.performClick();
        ConsoleFixture.idle();
        assertEquals("Calle de Alcala 100, 28009 Madrid, Spain", form.address);
        assertEquals("", queued());
    }

    @Test
    public void aResumedFormShowsOneMapWithOneCircle() throws Exception {
        newPlaceAtPlazaMayor();
        controller.pause().resume();
        ConsoleFixture.idle();
        assertEquals(1, form.getChildFragmentManager().getFragments().size());
        assertEquals(1, form.map.circles.size());
    }

    @Test
    public void deletingAPlaceQueuesTheDeletion() throws Exception {
        MapFixture.waypoint(account, 5, "Home", PLAZA_MAYOR);
        AdminActivity admin = places();
        ((ListView) admin.findViewById(R.id.waypoint_list_lv)).performItemClick(null, 0, 0);
        SubAdminActivity activity = started(admin);
        WaypointDetailFragment fragment = (WaypointDetailFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.sub_admin_container);
        assertEquals(150, fragment.circle.radius, 0);

        shadowOf(activity).clickMenuItem(R.id.menu_detail_delete);
        fragment.dialog.positiveButton.performClick();
        assertEquals("2 " + new JSONObject().put("Id", 5), queued().trim());
    }
}
