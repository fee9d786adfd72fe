package app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galdalia.security.R;

import app.broadcast.IntentFilters;
import app.camera.SdkUtils;
import app.data.Geofence;
import app.db.DataStore;
import app.dialog.WarningDialog;
import app.util.DeviceUtils;

/**
 * Shows one waypoint on an embedded map: its name, its note and a circle for its radius. The
 * hosting Activity must implement WaypointDetailListener.
 */
public class WaypointDetailFragment extends NestingFragment {
	public static final int NO_FLAGS = 0;
	public Context context;
	public b3.b_2 map;
	public d3.b_2 circle;
	public long waypointId;
	public TextView addressView;
	public TextView nameView;
	public WaypointDetailListener waypointListener;
	public d3.c_2 marker = null;
	public WarningDialog dialog;
	public boolean isFirstRender = true;

	public interface WaypointDetailListener {
		void onWaypointDetailStart();

		void onWaypointEditRequested(long waypointId, String name, String address, double latitude, double longitude);

		void onWaypointDeleted();
	}

	@Override
	public void f0(Context context) {
		super.f0(context);

		this.context = context;
		// Without arguments waypointId stays 0. refreshWaypointView then only clears the name.
		Bundle extras = g;
		if (extras != null) {
			waypointId = extras.getLong("extra_waypoint_id");
		}
		// Only an Activity host is cast. With any other context waypointListener stays null.
		if (context instanceof Activity) {
			try {
				waypointListener = (WaypointDetailListener) context;
			} catch (ClassCastException e) {
				// The failed cast is rethrown with a message naming the interface the host must
				// implement.
				throw new ClassCastException(context.toString() + " must implement OnWaypointDetailListener");
			}
		}
	}

	@Override
	public void g0(Bundle savedInstanceState) {
		super.g0(savedInstanceState);
		M0(true);
		H0(true);
	}

	@Override
	public void h0(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_waypoint_detail, menu);
	}


	@Override
	public View i0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container no view is built, so nameView and addressView stay null.
		if (container == null) {
			return null;
		}
		View rootView = inflater.inflate(R.layout.fragment_waypoint_detail, container, false);
		nameView = (TextView) rootView.findViewById(R.id.waypoint_detail_name_tv);
		addressView = (TextView) rootView.findViewById(R.id.waypoint_detail_address_tv);
		return rootView;
	}

	@Override
	public void j0() {
		super.j0();
		// Cleanup
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public boolean p0(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_detail_delete:
				dialog = new WarningDialog(this, R.string.confirm_waypoint_delete_dialog_description);
				dialog.setPositiveButton(R.string.yes, new WaypointDeleteClickListener(this, dialog));
				dialog.setNegativeButton(R.string.no);
				dialog.show();
				return true;
			case R.id.menu_detail_edit:
				// The stored type and note are passed as the name and address.
				Geofence geofence = DataStore.getWaypoint(context, waypointId);
				waypointListener.onWaypointEditRequested(geofence.id, geofence.name, geofence.note, geofence.latitude,
						geofence.longitude);
				return true;
			default:
				return false;
		}
	}

	@Override
	public void q0() {
		super.q0();
		// Removes the map fragment that t0 added and unregisters the sync receiver, so each start
		// is matched by one stop.
		androidx.fragment.app.e_2 fm = getChildFragmentManager();
		androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2((androidx.fragment.app.f_2) fm);
		ft.q(fm.b(R.id.waypoint_detail_map_ll));
		ft.i();
		fm.a();
		v0.a_2.a(context).d(syncReceiver);
	}

	@Override
	public void t0() {
		super.t0();
		waypointListener.onWaypointDetailStart();

		androidx.fragment.app.e_2 fm = getChildFragmentManager();
		// A new map fragment is added on every start. The receiver is registered only once the map
		// is ready, so no refresh runs before map is set.
		b3.e_2 mapFragment = com.google.firebase.messaging.a_2.s();
		androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2((androidx.fragment.app.f_2) fm);
		ft.e(R.id.waypoint_detail_map_ll, mapFragment, "MapFragment", 1);
		ft.i();
		fm.a();
		mapFragment.Q0(new b3.c_2() {
			@Override
			public void a(b3.b_2 googleMap) {
				// A newly delivered map has no circle yet, so the next refresh must create one
				// rather than update the old one.
				isFirstRender = true;
				map = googleMap;
				map.e().A(false);
				refreshWaypointView(WaypointDetailFragment.this);
				v0.a_2 manager = v0.a_2.a(context);
				IntentFilter filter = IntentFilters.forAction("waypoint_synchronized");
				manager.b(syncReceiver, filter);
			}
		});
	}

	@Override
	public String getFragmentTag() {
		return "WaypointDetailFragment";
	}

	public static void refreshWaypointView(WaypointDetailFragment wdfF) {
		wdfF.nameView.setText("");
		// 0 means no waypoint id was supplied.
		if (wdfF.waypointId != 0) {
			Geofence geofence = DataStore.getWaypoint(wdfF.context, wdfF.waypointId);
			wdfF.nameView.setText(geofence.name);
			wdfF.addressView.setText(geofence.note);

			// marker is null only before the first refresh on this fragment.
			if (wdfF.marker != null) {
				wdfF.marker.b();
			}
			LatLng coords = new LatLng(geofence.latitude, geofence.longitude);
			View markerLayout =
				View.inflate(wdfF.A(), R.layout.custom_place_marker, null);
			b3.b_2 gmw = wdfF.map;
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.x(coords);
			markerOptions.e = d3.a_2.h(DeviceUtils.viewToBitmap(wdfF.context, markerLayout));
			wdfF.marker = gmw.b(markerOptions);
			// The zoom level is computed from the radius in meters.
			float zoomLevel = com.google.firebase.messaging.a_2.c(geofence.radius);
			wdfF.map.f(SdkUtils.newLatLngZoom(coords, zoomLevel));

			/*
			 * Show the circle over the map
			 */
			int radiusInMeters = geofence.radius;
			// A circle is created once per map; later refreshes update its radius and center
			// instead of adding another circle.
			if (wdfF.isFirstRender) {
				CircleOptions circleOptions = com.google.firebase.messaging.a_2.r(wdfF.context, radiusInMeters, coords);
				wdfF.circle = wdfF.map.a(circleOptions);
				wdfF.isFirstRender = false;
			} else {
				// Move the existing circle: new radius, then new center
				try {
					wdfF.circle.a.Z((double) radiusInMeters);
				} catch (RemoteException e) {
					throw new d3.d_2(e, 0);
				}
				try {
					wdfF.circle.a.m0(coords);
				} catch (RemoteException e) {
					throw new d3.d_2(e, 0);
				}
			}

		}
	}

	public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("waypoint_synchronized")) {
				refreshWaypointView(WaypointDetailFragment.this);
			}
		}
	};
}
