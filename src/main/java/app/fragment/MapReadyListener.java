/*
 * Sets up the waypoint map once Google Maps is ready: it stores the map on the fragment and, if
 * permission is granted, centres the map on an existing waypoint.
 */
package app.fragment;

import android.view.View;

import app.data.Geofence;
import app.db.DataStore;
import app.util.DeviceUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public class MapReadyListener implements OnMapReadyCallback {
    public final CreateWaypointFragment owner;

    public MapReadyListener(CreateWaypointFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        owner.map = googleMap;
        owner.firstCircle = true;

        // Without permission, the map is not set up any further and the centre marker is hidden.
        if (DeviceUtils.hasPermission(owner.getContext())) {
            owner.map.getUiSettings().setMapToolbarEnabled(false);

            // A non-zero waypointId is loaded and the camera is centred on it. With zero, that
            // step is skipped and the loading state is shown instead.
            if (owner.waypointId != 0) {
                Geofence geofence = DataStore.getWaypoint(owner.context, owner.waypointId);
                if (geofence != null)
                    owner.moveCameraTo(geofence.latitude, geofence.longitude);
            }

            GoogleMap map = owner.map;
            MapCallback callback = new MapCallback(owner);
            // MapCallback adds the camera-idle handling only after the map has finished loading.
            map.setOnMapLoadedCallback(callback);
            if (owner.waypointId == 0)
                owner.showLoadingState();
        } else {
            if (owner.markerLayout != null)
                owner.markerLayout.setVisibility(View.GONE);
        }
    }
}
