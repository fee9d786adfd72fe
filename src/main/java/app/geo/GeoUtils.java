package app.geo;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Points and bounds on the earth taken as a sphere.
 */
public class GeoUtils {

    public static final double EARTH_RADIUS_METERS = 6371009;

    /**
     * The point distanceMeters from start along headingDegrees (clockwise from north).
     */
    public static LatLng offset(LatLng start, double distanceMeters, double headingDegrees) {
        double angle = distanceMeters / EARTH_RADIUS_METERS;
        double heading = Math.toRadians(headingDegrees);
        double lat = Math.toRadians(start.latitude);
        double lng = Math.toRadians(start.longitude);
        double sinLat = Math.sin(lat) * Math.cos(angle) + Math.cos(lat) * Math.sin(angle) * Math.cos(heading);
        double newLat = Math.asin(sinLat);
        double newLng = lng + Math.atan2(Math.sin(heading) * Math.sin(angle) * Math.cos(lat),
                Math.cos(angle) - Math.sin(lat) * sinLat);
        return new LatLng(Math.toDegrees(newLat), Math.toDegrees(newLng));
    }

    /**
     * The bounds of a circle of radiusMeters around center.
     */
    public static LatLngBounds boundsAround(LatLng center, double radiusMeters) {
        return new LatLngBounds.Builder()
                .include(offset(center, radiusMeters, 0))
                .include(offset(center, radiusMeters, 90))
                .include(offset(center, radiusMeters, 180))
                .include(offset(center, radiusMeters, 270))
                .build();
    }
}
