package app.fragment;

import maps.GoogleMapWrapper;

/**
 * Passed as the map's loaded callback, and carries the fragment that created it.
 */
public class MapCallback implements GoogleMapWrapper.MapLoadedListener {

    public final CreateWaypointFragment owner;

    public MapCallback(CreateWaypointFragment owner) {
        this.owner = owner;
    }
}
