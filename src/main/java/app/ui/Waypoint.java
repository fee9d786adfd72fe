/*
 * Holds a map point: address text, a LatLng, and an optional label and radius. The two-argument
 * constructor leaves label null and radius at -1.
 */
package app.ui;

import com.google.android.gms.maps.model.LatLng;

public class Waypoint {
    public String label = null;
    public String address;
    public LatLng location;
    public long radius = -1;

    public Waypoint(String address, LatLng location) {
        this.address=address;
        this.location=location;
    }

    public Waypoint(String label, String address, LatLng location, long radius) {
        this.label=label;
        this.address=address;
        this.location=location;
        this.radius=radius;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLocation() {
        return location;
    }
}
