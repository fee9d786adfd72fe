package app.fragment;

import android.os.Build;
import android.view.ViewTreeObserver;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.CameraUpdate;

import com.google.android.gms.maps.model.LatLngBounds;

// Retries the camera animation once the map view has been laid out
public class BoundsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        public final ChildLocationFragment fragment;
        public final LatLngBounds bounds;
        public final float padding;
        public final int durationMs;

        public BoundsLayoutListener(ChildLocationFragment fragment, LatLngBounds bounds, float padding, int durationMs) {
            this.fragment = fragment;
            this.bounds = bounds;
            this.padding = padding;
            this.durationMs = durationMs;
        }

        /**
         * Does nothing, not even removing itself, until isAdded() holds. After that it runs once and
         * removes itself. If the camera still cannot be set, the animation is left to the next
         * camera-idle event.
         */
        @Override
        public void onGlobalLayout() {
            if (fragment.isAdded()) {
                try {
                    CameraUpdate c2 = CameraUpdateFactory.newLatLngBounds(bounds, (int) padding);
                    fragment.mapController.animateCamera(c2, durationMs, null);
                } catch (IllegalStateException ex) {
                    // still not possible, try again from the map callback
                    fragment.mapController.setOnCameraIdleListener(new BoundsCallback(this));
                }

                // API 16 and below use the older name of the removal method.
                if (Build.VERSION.SDK_INT <= 16) {
                    //noinspection deprecation
                    fragment.mapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    fragment.mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        }
}
