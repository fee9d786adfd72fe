package app.fragment;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LandingPageAdminFragmentTest {

    @Test
    public void familyMapHasAMarkerPerLocatedChildAndATapOpensIt() {
        MapTestHost.child(7, "Ana", "2024-05-02 08:00:00", 40.41, -3.70, "2024-05-02 12:00:00", 40.42, -3.71,
                "2024-05-02 18:00:00", 40.45, -3.69);
        MapTestHost.child(8, "Luis");
        LandingPageAdminFragment fragment = new LandingPageAdminFragment();
        MapTestHost host = MapTestHost.show(fragment);

        assertEquals(1, fragment.map.markers.size());
        Marker marker = fragment.map.markers.get(0);
        assertEquals(40.45, marker.getPosition().latitude, 1e-9);
        assertEquals(-3.69, marker.getPosition().longitude, 1e-9);

        fragment.map.markerClickListener.onMarkerClick(marker);
        assertEquals(7, host.clickedChild);
    }
}
