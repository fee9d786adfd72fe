/*
 * Moves the landing fragment's map camera to the given bounds once a layout pass has run, then
 * unregisters itself from the map view's tree observer. If the move throws IllegalStateException
 * again, it hands the same bounds to MapRetryCallback to try once the map has loaded.
 */
package app.fragment;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final LandingPageAdminFragment landingFragment;
    public final LatLngBounds bounds;
    /**
     * Margin in pixels, cast to int for each camera update.
     */
    public final float paddingPx;

    public MapLayoutListener(
            final LandingPageAdminFragment landingPageFragment,
            final LatLngBounds bounds,
            final float paddingPx) {
        this.landingFragment = landingPageFragment;
        this.bounds = bounds;
        this.paddingPx = paddingPx;
    }

    @Override
    public void onGlobalLayout() {
        // The listener is removed only after a pass where isAdded() is true; otherwise it tries again on
        // the next layout.
        if (landingFragment.isAdded()) {
            try {
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, (int) paddingPx);
                landingFragment.map.moveCamera(cu);
            } catch (IllegalStateException e) {
                landingFragment.map.setOnMapLoadedCallback(
                        new MapRetryCallback(this));
            }
            // Devices at API 16 or lower use the older name of the removal method.
            if(Build.VERSION.SDK_INT <= 16) {
                landingFragment.mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }else{
                landingFragment.mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        }
    }
}
