/*
 * Shows a map header with one marker per device that has a known last location, and keeps the
 * markers in step with sync broadcasts. onResume adds a fresh map fragment. Once the map is ready,
 * it pads the map, builds markers through refreshChildMarkers, fits the camera with
 * fitMapToMarkers and registers syncReceiver; onPause removes the map fragment and unregisters the
 * receiver. childMarkers, keyed by session startTime, is shared by these steps and by the marker
 * click handler, which passes the tag to the host's Listener. When the camera can't move yet,
 * MapLayoutListener and MapRetryCallback try the move again later.
 */
package app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.galdalia.security.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.data.LocationTrace;
import app.data.Member;
import app.db.DataStore;
import app.device.SessionState;
import app.util.DeviceUtils;

public class LandingPageAdminFragment extends BaseTaggedFragment {

    public static final int FLAG_NONE = 0;

    public Activity hostActivity;
    public GoogleMap map;
    public View mapView;
    public LinearLayout loadingLayout;
    public RelativeLayout headerRoot;
    public Listener listener;
    /**
     * Maps a session's startTime to its marker on the current map. It is replaced wholesale on
     * each refresh, and its size decides whether the loading layout shows.
     */
    public HashMap<Long, Marker> childMarkers = new HashMap<>();

    /**
     * Host callbacks; onChildMarkerClick receives the startTime stored as the tapped marker's tag.
     */
    public interface Listener {
        void onChildMarkerClick(long sessionId);

        void onLandingPageReady();
    }

    /**
     * The host must be an Activity that implements Listener, or this throws. A
     * non-Activity context fails at the cast below, which sits outside the try.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (Activity) context;
        try {
            listener = (Listener) hostActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(hostActivity.toString() + " must implement LandingPageAdminFragment.Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it map and childMarkers, across configuration changes of
        // the host.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        // With no parent container there is nothing to attach to, so no view is created and
        // headerRoot and loadingLayout are not set.
        if (container == null)
            return null;
        //Inflate the layout
        final View view = inflater.inflate(R.layout.fragment_map_header, container, false);
        headerRoot = (RelativeLayout) view.findViewById(R.id.map_header_root_rl);
        loadingLayout = (LinearLayout) view.findViewById(R.id.map_header_loading_layout);
        // Hidden until the map callback knows whether any markers exist.
        loadingLayout.setVisibility(View.GONE);
        return view;
    }

    /**
     * Reverses the setup in onResume: removes the fragment held in map_header_container and unregisters
     * syncReceiver.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Remove the map fragment
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        Fragment fragment = fm.findFragmentById(R.id.map_header_container);
        // Removing the map fragment here pairs with onResume adding a new one on every resume, so
        // map fragments don't pile up in the container.
        ft.remove(fragment);
        ft.commit();
        // Runs the removal now rather than later, so the container is empty before a following
        // onResume adds the next map.
        fm.executePendingTransactions();
        // Pairs with the registration made in the map callback during onResume.
        LocalBroadcastManager.getInstance(hostActivity).unregisterReceiver(syncReceiver);
    }

    /**
     * Adds a new map fragment on each call, and onPause removes it again. Markers and the sync receiver
     * are set up only inside the map callback, and only when the device supports maps.
     */
    @Override
    public void onResume() {
        super.onResume();
        androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
        //Add the map
        final SupportMapFragment mapFragment = com.google.firebase.messaging.AppHelpers.newMapFragment();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.map_header_container, mapFragment, "MapFragment");
        ft.commit();
        // Runs the add at once so that mapFragment.getView() below returns the map's view, which
        // fitMapToMarkers later needs for its layout retry.
        fm.executePendingTransactions();
        mapView = mapFragment.getView();
        // Without map support no callback is set up, so no markers, camera moves or sync updates
        // happen and the header is only padded.
        if (DeviceUtils.isMapSupported(getContext())) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;
                    map.getUiSettings().setMapToolbarEnabled(false);

                    // Pad the top of the map by 180dp
                    final int paddingInPx = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics());
                    // Map padding moves the map controls, and the area that newLatLngBounds fits
                    // into, below the top 180dp; at density 2.0 that is 360 px.
                    map.setPadding(0, paddingInPx, 0, 0);
                    //Add location markers
                    refreshChildMarkers();
                    // With markers the camera is fitted to them; with none the loading layout
                    // stays visible until a sync broadcast brings locations.
                    if (childMarkers.size() > 0) {
                        loadingLayout.setVisibility(View.GONE);
                        fitMapToMarkers();
                    } else {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                    if (childMarkers.size() > 0) {
                        loadingLayout.setVisibility(View.GONE);
                        fitMapToMarkers();
                    } else {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                    //Register receiver
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("mandatory_sync_done");
                    filter.addAction("initial_sync_done");
                    filter.addAction("device_synchronized");
                    filter.addAction("location_synchronized");
                    // Registered only after the map exists, because the receiver's refresh does
                    // nothing while map is null.
                    LocalBroadcastManager.getInstance(hostActivity).registerReceiver(syncReceiver, filter);
                }
            });
        } else {
            if(headerRoot != null) {
                final int paddingInPx = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics());
                // Without a map, the same 180dp offset is applied to the header layout, and the
                // loading state is hidden because no markers will arrive.
                headerRoot.setPadding(0, paddingInPx, 0, 0);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Fits the camera to all markers. Latitude takes a plain min and max. Longitude keeps an arc
     * running east from minLng to maxLng that may cross the 180° line, and a point outside it
     * extends whichever end needs the smaller step. Example: markers at 170 then -170 give costs
     * 340 and 20, so maxLng becomes -170, a 20° arc across the antimeridian instead of a 340° one.
     * Throws when there are no markers, so callers check the size first.
     */
    public final void fitMapToMarkers() {
        double minLat = Double.POSITIVE_INFINITY;
        double maxLat = Double.NEGATIVE_INFINITY;
        double minLng = Double.NaN;
        double maxLng = Double.NaN;
        for (Map.Entry<Long, Marker> childMarker : childMarkers.entrySet()) {
            LatLng point =  childMarker.getValue().getPosition();
            minLat = Math.min(minLat, point.latitude);
            maxLat = Math.max(maxLat, point.latitude);
            double lng = point.longitude;
            if (Double.isNaN(minLng)) {
                minLng = lng;
                maxLng = lng;
            } else {
                // When minLng is greater than maxLng the arc wraps past 180°, so a point is inside
                // if it lies on either side of the wrap.
                boolean contained = minLng <= maxLng
                        ? minLng <= lng && lng <= maxLng
                        : minLng <= lng || lng <= maxLng;
                if (!contained) {
                    // compare the "cost" of extending each side to include the point
                    if ((minLng - lng + 360) % 360 < (lng - maxLng + 360) % 360) {
                        minLng = lng;
                    } else {
                        maxLng = lng;
                    }
                }
            }
        }
        if (Double.isNaN(minLng)) throw new IllegalStateException("no included points");
        LatLngBounds bound = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
        double latSpan = bound.northeast.latitude - bound.southwest.latitude;
        double lngSpan = bound.northeast.longitude - bound.southwest.longitude;
        // One marker, or markers less than 0.01° apart on both axes, give an almost zero-size box.
        // Widen it to ±0.01° around bound.getCenter().
        if (Math.abs(latSpan) < 0.01 && Math.abs(lngSpan) < 0.01) {
            bound = new LatLngBounds(new LatLng(bound.getCenter().latitude - 0.01, bound.getCenter().longitude - 0.01), new LatLng(bound.getCenter().latitude + 0.01, bound.getCenter().longitude + 0.01));
        }
        // Show it
        final float googlePadding = 70;
        // A 70dp margin between the bounds and the map edge, converted to pixels for
        // newLatLngBounds.
        final float marginInPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, googlePadding, getResources().getDisplayMetrics());
        if (isAdded()) {
            try {
                // A bounds update with only a padding throws IllegalStateException while the map
                // has no size yet, and the catch below handles that case.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bound, (int) marginInPx);
                map.moveCamera(cu);
            } catch (IllegalStateException e) {
                // Retry once the map view has been laid out
                if (mapView.getViewTreeObserver().isAlive()) {
                    // The listener moves the camera after the next layout pass and then removes
                    // itself; if that move fails too, it falls back to MapRetryCallback.
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new MapLayoutListener(this, bound, marginInPx));
                }
            }
        }
    }

    /**
     * Rebuilds all markers from DataStore. It removes the old ones from the map, then adds one for
     * each session from listDevicesWithMembers that has a last location, keyed and tagged with its
     * startTime. Does nothing until the map is ready.
     */
    public final void refreshChildMarkers() {
        if (map != null) {
            //Remove the old markers
            for (Map.Entry<Long, Marker> e : childMarkers.entrySet())
                e.getValue().remove();
            GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {
                    // The tag set below is the session's startTime, which is passed back to the
                    // host.
                    listener.onChildMarkerClick(((Long) marker.getTag()));
                    // Returning true consumes the tap, so the map's default handling of centring
                    // on the marker and showing an info window does not run.
                    return true;
                }
            };
            map.setOnMarkerClickListener(markerClickListener);
            //Add new markers
            childMarkers = new HashMap<>();
            ArrayList<SessionState> applicableChildSessions = DataStore.listDevicesWithMembers(hostActivity);
            for (SessionState session : applicableChildSessions) {
                //Don't display markers if we have no known location
                LocationTrace childTrace = DataStore.getLastLocation(hostActivity, session.startTime);
                if (childTrace == null)
                    continue;
                Member childMember = DataStore.getMemberByDeviceId(session.startTime, hostActivity);
                // Create the Marker
                View customView = View.inflate(getContext(), R.layout.custom_member_marker, null);
                RoundedImageView imageView = (RoundedImageView) customView
                        .findViewById(R.id.marker_image);
                //Set default filter.
                imageView.setColorFilter(androidx.core.content.res.ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
                //If image exists, set it instead
                if (childMember.photo != null) {
                    imageView.clearColorFilter();
                    imageView.setImageDrawable(DeviceUtils.getPhotoDrawable(hostActivity, childMember.photo));
                    imageView.setOval(true);
                } else {
                    //Use background
                    imageView.mutateBackground(true);
                    imageView.setOval(true);
                    // No photo: the tint stays and a white oval background is drawn.
                    imageView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                //Create the map marker
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(new LatLng(childTrace.latitude, childTrace.longitude));
                // DeviceUtils turns the inflated view into a bitmap that serves as the marker
                // icon.
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(DeviceUtils.createBitmapFromView(hostActivity, customView)));
                Marker marker = map.addMarker(markerOptions);
                marker.setTag(session.startTime);
                childMarkers.put(session.startTime, marker);
            }
        }
    }

    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each of the four actions registered in onResume triggers a full rebuild and refit;
            // any other action is ignored.
            if (intent.getAction().equals("mandatory_sync_done") ||
                    intent.getAction().equals("initial_sync_done") ||
                    intent.getAction().equals("device_synchronized") ||
                    intent.getAction().equals("location_synchronized")) {
                refreshChildMarkers();
                if (childMarkers.size() > 0) {
                    loadingLayout.setVisibility(View.GONE);
                    fitMapToMarkers();
                } else {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        setUserVisibleHint(true);
    }

    @Override
    public String getFragmentTag() {
        return "LandingPageAdminFragmentTag";
    }
}
