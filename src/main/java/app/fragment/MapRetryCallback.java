/*
 * Makes a last camera move to the bounds and padding held by a MapLayoutListener, run when the map
 * reports it has finished loading.
 */
package app.fragment;

public class MapRetryCallback implements com.google.android.gms.maps.GoogleMap.OnMapLoadedCallback {

    public final MapLayoutListener layoutListener;

    public MapRetryCallback(final MapLayoutListener listener) {
        this.layoutListener = listener;
    }

    @Override
    public void onMapLoaded() {
        com.google.android.gms.maps.CameraUpdate cu = com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds(
                layoutListener.bounds, (int) layoutListener.paddingPx);
        layoutListener.landingFragment.map.moveCamera(cu);
    }
}
