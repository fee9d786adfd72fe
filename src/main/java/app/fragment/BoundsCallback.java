/*
 * Re-runs a deferred animated camera fit once the map goes idle, using the bounds, padding and
 * duration stored on the given BoundsLayoutListener. It then clears the map's idle listener so the
 * fit runs once.
 */
package app.fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

public class BoundsCallback implements GoogleMap.OnCameraIdleListener {
        public final BoundsLayoutListener listener;

        public BoundsCallback(BoundsLayoutListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCameraIdle() {
            CameraUpdate c2 = CameraUpdateFactory.newLatLngBounds(listener.bounds, (int) listener.padding);
            listener.fragment.mapController.animateCamera(c2, listener.durationMs, null);
            listener.fragment.mapController.setOnCameraIdleListener(null);
        }
}
