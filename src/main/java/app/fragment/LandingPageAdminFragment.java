package app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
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

/**
 * Admin landing header: a map with one marker for each child session that has a known last
 * location. Markers are rebuilt on sync broadcasts, and tapping one passes its session id to the
 * host activity.
 */
public class LandingPageAdminFragment extends BaseFragment {

    public static final int FLAG_NONE = 0;

    public Activity hostActivity;
    public b3.b_2 map;
    public View mapView;
    public LinearLayout loadingLayout;
    public RelativeLayout headerRoot;
    public OnChildMarkerClickListener listener;
    public HashMap<Long, d3.c_2> childMarkers = new HashMap<>();

    public interface OnChildMarkerClickListener {
        void onChildMarkerClick(long sessionId);
    }

    /**
     * The host must be an Activity that implements OnChildMarkerClickListener, or this throws. A
     * non-Activity context fails at the cast below, which sits outside the try.
     */
    @Override
    public void f0(Context context) {
        super.f0(context);
        hostActivity = (Activity) context;
        try {
            listener = (OnChildMarkerClickListener) hostActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(hostActivity.toString() + " must implement OnChildMarkerClickListener");
        }
    }

    @Override
    public void g0(Bundle savedInstanceState) {
        super.g0(savedInstanceState);
        M0(true);
    }

    @Override
    public View i0(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        // With no container, no view is built, so headerRoot and loadingLayout stay null.
        if (container == null)
            return null;
        //Inflate the layout
        final View view = inflater.inflate(R.layout.fragment_map_header, container, false);
        headerRoot = (RelativeLayout) view.findViewById(R.id.map_header_root_rl);
        loadingLayout = (LinearLayout) view.findViewById(R.id.map_header_loading_layout);
        loadingLayout.setVisibility(View.GONE);
        return view;
    }

    /**
     * Reverses the setup in t0: removes the fragment held in map_header_container and unregisters
     * syncReceiver.
     */
    @Override
    public void q0() {
        F = true;
        // Remove the map fragment
        androidx.fragment.app.e_2 fm = R0();
        androidx.fragment.app.f_2 impl1 = (androidx.fragment.app.f_2) fm;
        androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(impl1);
        Fragment fragment = fm.b(R.id.map_header_container);
        ft.q(fragment);
        ft.i();
        fm.a();
        v0.a_2.a(hostActivity).d(syncReceiver);
    }

    /**
     * Adds a new map fragment on each call, and q0 removes it again. Markers and the sync receiver
     * are set up only inside the map callback, and only when the device supports maps.
     */
    @Override
    public void t0() {
        super.t0();
        androidx.fragment.app.e_2 fm = R0();
        //Add the map
        final b3.e_2 mapFragment = com.google.firebase.messaging.a_2.s();
        androidx.fragment.app.f_2 impl1 = (androidx.fragment.app.f_2) fm;
        androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(impl1);
        ft.e(R.id.map_header_container, mapFragment, "MapFragment", 1);
        ft.i();
        fm.a();
        mapView = mapFragment.H;
        if (DeviceUtils.isMapSupported(A())) {
            mapFragment.Q0(new b3.c_2() {
                @Override
                public void a(b3.b_2 googleMap) {
                    map = googleMap;
                    map.e().A(false);

                    // Pad the top of the map by 180dp
                    final int paddingInPx = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 180, L().getDisplayMetrics());
                    // At density 2.0, the 180dp top padding comes to 360 px.
                    try {
                        map.a.O0(0, paddingInPx, 0, 0);
                    } catch (RemoteException e) {
                        throw new d3.d_2(e, 0);
                    }
                    //Add location markers
                    refreshChildMarkers();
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
                    // These actions must match the check in syncReceiver.onReceive.
                    filter.addAction("mandatory_sync_done");
                    filter.addAction("initial_sync_done");
                    filter.addAction("device_synchronized");
                    filter.addAction("location_synchronized");
                    v0.a_2.a(hostActivity).b(syncReceiver, filter);
                }
            });
        } else {
            // Without map support, the header keeps the same 180dp top offset as view padding, and
            // the loading layout is hidden because no markers will load.
            if(headerRoot != null) {
                final int paddingInPx = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 180, L().getDisplayMetrics());
                headerRoot.setPadding(0, paddingInPx, 0, 0);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Fits the camera to all child markers. childMarkers must not be empty: with no entries,
     * minLng stays NaN and the check below fails.
     */
    public final void fitMapToMarkers() {
        double minLat = Double.POSITIVE_INFINITY;
        double maxLat = Double.NEGATIVE_INFINITY;
        // NaN means no longitude seen yet. A range with minLng > maxLng wraps across the 180°
        // meridian.
        double minLng = Double.NaN;
        double maxLng = Double.NaN;
        for (Map.Entry<Long, d3.c_2> childMarker : childMarkers.entrySet()) {
            LatLng point =  childMarker.getValue().a();
            minLat = Math.min(minLat, point.b);
            maxLat = Math.max(maxLat, point.b);
            double lng = point.c;
            if (Double.isNaN(minLng)) {
                minLng = lng;
                maxLng = lng;
            } else {
                // Whether lng already lies inside the current range, wrapped or not.
                boolean contained = minLng <= maxLng
                        ? minLng <= lng && lng <= maxLng
                        : minLng <= lng || lng <= maxLng;
                // Example: with range 170..175 and lng -178, extending the min side costs 348° and
                // the max side 7°. So maxLng becomes -178 and the range wraps.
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
        f1.a_2.l(!Double.isNaN(minLng), "no included points");
        LatLngBounds bound = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));
        double latSpan = bound.c.b - bound.b.b;
        double lngSpan = bound.c.c - bound.b.c;
        // One marker, or markers less than 0.01° apart on both axes, give an almost zero-size box.
        // Widen it to ±0.01° around bound.x().
        if (Math.abs(latSpan) < 0.01 && Math.abs(lngSpan) < 0.01) {
            bound = new LatLngBounds(new LatLng(bound.x().b - 0.01, bound.x().c - 0.01), new LatLng(bound.x().b + 0.01, bound.x().c + 0.01));
        }
        // Show it
        final float googlePadding = 70;
        // Margin of 70dp, e.g. 210 px at density 3.0.
        final float marginInPx = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, googlePadding, L().getDisplayMetrics());
        if (W()) {
            try {
                b3.a_2 cu = f1.a_2.y(bound, (int) marginInPx);
                map.f(cu);
            } catch (IllegalStateException e) {
                // Retry once the map view has been laid out
                if (mapView.getViewTreeObserver().isAlive()) {
                    mapView.getViewTreeObserver().addOnGlobalLayoutListener(
                            new MapLayoutListener(this, bound, marginInPx));
                }
            }
        }
    }

    /**
     * Rebuilds every marker from DataStore. Does nothing until the map callback has set map.
     */
    public final void refreshChildMarkers() {
        if (map != null) {
            //Remove the old markers
            for (Map.Entry<Long, d3.c_2> e : childMarkers.entrySet())
                e.getValue().b();
            // Reads back the session id stored on each marker below. That value must stay a Long
            // to match this cast.
            b3.b_2.d_2 markerClickListener = new b3.b_2.d_2() {
                @Override
                public boolean b(final d3.c_2 marker) {
                    listener.onChildMarkerClick(((Long) marker.d0().a));
                    return true;
                }
            };
            try {
                map.a.Q(new b3.h_2(markerClickListener));
            } catch (RemoteException e) {
                throw new d3.d_2(e, 0);
            }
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
                View customView = View.inflate(A(), R.layout.custom_member_marker, null);
                RoundedImageView imageView = (RoundedImageView) customView
                        .findViewById(R.id.marker_image);
                //Set default filter.
                imageView.setColorFilter(c0.g_2.a(L(), R.color.colorPrimary, null));
                //If image exists, set it instead
                if (childMember.photo != null) {
                    // Drop the tint so the photo keeps its own colors.
                    imageView.clearColorFilter();
                    imageView.setImageDrawable(DeviceUtils.getPhotoDrawable(hostActivity, childMember.photo));
                    imageView.setOval(true);
                } else {
                    //Use background
                    imageView.mutateBackground(true);
                    imageView.setOval(true);
                    imageView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
                //Create the map marker
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.x(new LatLng(childTrace.latitude, childTrace.longitude));
                markerOptions.e = d3.a_2.h(DeviceUtils.createBitmapFromView(hostActivity, customView));
                d3.c_2 marker = map.b(markerOptions);
                try {
                    marker.a.D0(new p2.d_2<>(session.startTime));
                } catch (RemoteException e) {
                    throw new d3.d_2(e, 0);
                }
                // Keyed by session id. Only sessions with a marker get an entry, and size() > 0
                // decides whether the loading layout shows.
                childMarkers.put(session.startTime, marker);
            }
        }
    }

    /**
     * Any of the four sync actions rebuilds the markers. The loading layout stays visible while no
     * child has a known location.
     */
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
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
    public void u0(Bundle outState) {
        N0(true);
    }

    @Override
    public String getFragmentTag() {
        return "LandingPageAdminFragmentTag";
    }
}
