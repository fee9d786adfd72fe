/*
 * Handles a pick from a list of found places. It centres the owner's map on the chosen waypoint,
 * shows that waypoint's address in the search field, and marks the name as edited.
 */
package app.fragment;

import android.content.DialogInterface;

import com.google.android.gms.maps.model.LatLng;

import app.ui.Waypoint;

import java.util.List;

public class LocationItemClickListener implements DialogInterface.OnClickListener {
    public final CreateWaypointFragment owner;
    public final List locations;

    public LocationItemClickListener(CreateWaypointFragment owner, List locations) {
        this.owner = owner;
        this.locations = locations;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the tapped row's index in locations, and each entry is cast to Waypoint.
        LatLng location = ((Waypoint)(locations.get(which))).location;
        owner.moveCameraTo(location.latitude, location.longitude);
        owner.setSearchText(((Waypoint)(locations.get(which))).address);
        owner.nameEdited = true;
    }
}
