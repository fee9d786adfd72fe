/*
 * Shows one stored waypoint: its name and address text plus a map with a marker and a circle for
 * its radius. The waypoint id comes from the arguments, and the host activity must implement
 * WaypointDetailListener, which hears of start, edit requests and deletion. Each onResume adds a
 * fresh child map fragment; when that map is ready, the view is drawn and a receiver for
 * waypoint_synchronized broadcasts is registered to redraw it, and onPause removes the map and
 * unregisters. The options menu deletes through a confirmation dialog or asks the host to edit.
 */
package app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.galdalia.security.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import app.data.Geofence;
import app.db.DataStore;
import app.dialog.WarningDialog;
import app.util.DeviceUtils;

public class WaypointDetailFragment extends NestingFragment {
	public static final int NO_FLAGS = 0;
	public Context context;
	public GoogleMap map;
	public Circle circle;
	public long waypointId;
	public TextView addressView;
	public TextView nameView;
	public WaypointDetailListener waypointListener;
	public Marker marker = null;
	public WarningDialog dialog;
	public boolean isFirstRender = true;

	public interface WaypointDetailListener {
		void onWaypointDetailStart();

		void onWaypointEditRequested(long waypointId, String name, String address, double latitude, double longitude);

		void onWaypointDeleted();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		this.context = context;
		Bundle extras = getArguments();
		if (extras != null) {
			// getLong returns 0 when the key is absent, and refreshWaypointView treats 0 as no
			// waypoint and loads nothing.
			waypointId = extras.getLong("extra_waypoint_id");
		}
		if (context instanceof Activity) {
			try {
				waypointListener = (WaypointDetailListener) context;
			} catch (ClassCastException e) {
				throw new ClassCastException(context.toString() + " must implement OnWaypointDetailListener");
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_waypoint_detail, menu);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container there is nowhere to show the view, so none is created.
		if (container == null) {
			return null;
		}
		View rootView = inflater.inflate(R.layout.fragment_waypoint_detail, container, false);
		nameView = (TextView) rootView.findViewById(R.id.waypoint_detail_name_tv);
		addressView = (TextView) rootView.findViewById(R.id.waypoint_detail_address_tv);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleanup
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_detail_delete:
				dialog = new WarningDialog(this, R.string.confirm_waypoint_delete_dialog_description);
				// The yes button goes to WaypointDeleteClickListener, which records the deletion
				// and notifies the host.
				dialog.setPositiveButton(R.string.yes, new WaypointDeleteClickListener(this, dialog));
				dialog.setNegativeButton(R.string.no);
				dialog.show();
				return true;
			case R.id.menu_detail_edit:
				// The stored note is what the host receives as the address argument.
				Geofence geofence = DataStore.getWaypoint(context, waypointId);
				waypointListener.onWaypointEditRequested(geofence.id, geofence.name, geofence.note, geofence.latitude,
						geofence.longitude);
				return true;
			default:
				// Returning false lets other handlers deal with items this fragment does not own.
				return false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes the map fragment that onResume added and unregisters the sync receiver, so each start
		// is matched by one stop.
		androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
		androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
		ft.remove(fm.findFragmentById(R.id.waypoint_detail_map_ll));
		ft.commit();
		fm.executePendingTransactions();
		LocalBroadcastManager.getInstance(context).unregisterReceiver(syncReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		waypointListener.onWaypointDetailStart();

		androidx.fragment.app.FragmentManager fm = getChildFragmentManager();
		SupportMapFragment mapFragment = com.google.firebase.messaging.AppHelpers.newMapFragment();
		androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.waypoint_detail_map_ll, mapFragment, "MapFragment");
		ft.commit();
		// Runs the add at once rather than later, so the map fragment is in place before its map
		// is requested.
		fm.executePendingTransactions();
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				// The map is new, so any circle from a previous map belongs to a removed fragment;
				// resetting the flag makes refreshWaypointView add a new circle instead of moving
				// the old one.
				isFirstRender = true;
				map = googleMap;
				map.getUiSettings().setMapToolbarEnabled(false);
				refreshWaypointView(WaypointDetailFragment.this);
				LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
				IntentFilter filter = new IntentFilter("waypoint_synchronized");
				// Registering only once a map exists means broadcast-triggered redraws never run
				// before map is set.
				manager.registerReceiver(syncReceiver, filter);
			}
		});
	}

	@Override
	public String getFragmentTag() {
		return "WaypointDetailFragment";
	}

	public static void refreshWaypointView(WaypointDetailFragment fragment) {
		// The name is cleared first, so with waypointId 0 the screen shows an empty name and no
		// marker is added.
		fragment.nameView.setText("");
		if (fragment.waypointId != 0) {
			Geofence geofence = DataStore.getWaypoint(fragment.context, fragment.waypointId);
			fragment.nameView.setText(geofence.name);
			fragment.addressView.setText(geofence.note);

			if (fragment.marker != null) {
				// The previous marker is removed so each redraw leaves a single marker for the
				// waypoint.
				fragment.marker.remove();
			}
			LatLng coords = new LatLng(geofence.latitude, geofence.longitude);
			View markerLayout =
				View.inflate(fragment.getContext(), R.layout.custom_place_marker, null);
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(coords);
			// The marker icon is the custom_place_marker layout drawn into a bitmap.
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(DeviceUtils.viewToBitmap(fragment.context, markerLayout)));
			fragment.marker = fragment.map.addMarker(markerOptions);
			float zoomLevel = com.google.firebase.messaging.AppHelpers.zoomForRadius(geofence.radius);
			// The camera jumps without animation to the waypoint, at the zoom computed for its
			// radius.
			fragment.map.moveCamera(CameraUpdateFactory.newLatLngZoom(coords, zoomLevel));

			/*
			 * Show the circle over the map
			 */
			int radiusInMeters = geofence.radius;
			// The first redraw on each map adds the circle; later redraws from sync broadcasts
			// reuse it, so the map shows one circle at a time.
			if (fragment.isFirstRender) {
				CircleOptions circleOptions = com.google.firebase.messaging.AppHelpers.circleAround(fragment.context, radiusInMeters, coords);
				fragment.circle = fragment.map.addCircle(circleOptions);
				fragment.isFirstRender = false;
			} else {
				// Move the existing circle: new radius, then new center
				fragment.circle.setRadius(radiusInMeters);
				fragment.circle.setCenter(coords);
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
