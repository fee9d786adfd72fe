package app.fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import app.maps.CameraUpdate;
import app.maps.GoogleMapWrapper;

public class BoundsCallback implements GoogleMapWrapper.OnCameraIdleCallback {
        public final BoundsLayoutListener listener;

        public BoundsCallback(BoundsLayoutListener listener) {
            this.listener = listener;
        }

        /**
         * Replays the stored animation once, then unregisters itself so later idle events do not
         * animate again.
         */
        @Override
        public void onCameraDone() {
            CameraUpdate c2 = CameraUpdateFactory.newLatLngBounds(listener.bounds, (int) listener.padding);
            listener.fragment.mapController.animate(c2, listener.durationMs, null);
            listener.fragment.mapController.setCameraIdleCallback(null);
        }
}
