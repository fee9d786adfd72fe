package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.galdalia.security.R;
import com.google.android.gms.maps.model.Marker;
import com.sollator.activity.AdminActivity;
import com.sollator.activity.ConsoleFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import geocoder.GeocodingServer;

@RunWith(RobolectricTestRunner.class)
public class LandingPageAdminFragmentTest {
    final Context context = RuntimeEnvironment.getApplication();
    BackendServer backend;
    GeocodingServer geocoder;

    @Before
    public void startServers() throws Exception {
        backend = BackendServer.start();
        geocoder = MapFixture.startGeocoder();
    }

    @After
    public void stopServers() {
        backend.stop();
        geocoder.stop();
    }

    @Test
    public void familyMapHasAMarkerPerLocatedChildAndATapOpensIt() throws Exception {
        BackendServer.Account account = ConsoleFixture.parentAccount(context, backend, "Bea", "Carl");
        MapFixture.locations(account, 600, "2024-05-02 08:00:00", 40.41, -3.70, "2024-05-02 12:00:00", 40.42, -3.71,
                "2024-05-02 18:00:00", 40.45, -3.69);
        AdminActivity activity = ConsoleFixture.syncedAdmin();

        LandingPageAdminFragment landing = (LandingPageAdminFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.admin_container);
        assertEquals(1, landing.map.markers.size());
        Marker marker = landing.map.markers.get(0);
        assertEquals(40.45, marker.getPosition().latitude, 1e-9);
        assertEquals(-3.69, marker.getPosition().longitude, 1e-9);

        landing.map.markerClickListener.onMarkerClick(marker);
        ConsoleFixture.idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.admin_container);
        assertTrue(shown instanceof ChildAdminFragment);
        assertEquals("ChildAdminFragmentTag600", shown.getTag());
        assertEquals(600, activity.selectedDeviceId);
    }
}
