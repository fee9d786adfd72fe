package app.fragment;

import com.google.android.gms.maps.GoogleMap;

import java.util.concurrent.TimeUnit;

/**
 * Passed as the map's loaded callback, and carries the fragment that created it.
 */
public class MapCallback implements GoogleMap.OnMapLoadedCallback {

    public final CreateWaypointFragment owner;

    public MapCallback(CreateWaypointFragment owner) {
        this.owner = owner;
    }

    /**
     * From now on the point under the map's centre is the place: each time the camera stops, the
     * circle follows it and its address is looked up a second later, unless the map moved again.
     */
    @Override
    public void onMapLoaded() {
        owner.map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                owner.selectedLocation = owner.map.getCameraPosition().target;
                owner.drawCircle(owner.radius, owner.selectedLocation);
                if (owner.scheduledFuture != null) {
                    owner.scheduledFuture.cancel(false);
                }
                owner.scheduledFuture = owner.executor.schedule(
                        owner.new ReverseGeocodeRunnable(owner.selectedLocation), 1, TimeUnit.SECONDS);
            }
        });
    }
}
