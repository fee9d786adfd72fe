/*
 * Lets the user place a circular waypoint on a map, size it with a seek bar, name it, and save it
 * as a new waypoint or as an update to the one whose id arrives in the arguments. onResume adds a
 * fresh map fragment and, when airplane mode is off and permissions are granted, starts location
 * updates. The first fix in onLocation centres the map and starts a reverse geocode that fills the
 * address. Typed searches go through AddressGeocodeTask into onAddressesFound, which moves the
 * map. The flags searching, pendingSave and saveAfterSearch make a press of the save action wait
 * for whichever geocode is in flight, and only then run saveWaypoint, which checks for conflicts
 * and queues the change through SyncHelper.
 */
package app.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.AppHelpers;
import com.sollator.service.SynchronizerService;
import com.galdalia.security.R;

import app.data.Geofence;
import app.db.DataStore;
import app.device2.SyncHelper;
import app.dialog.WarningDialog;
import app.fragment.WaypointDetailFragment.WaypointDetailListener;
import app.location.LocationTracker2;
import app.ui.AddressAdapter;
import app.ui.Waypoint;
import app.util.AddressGeocodeTask;
import app.util.AnalyticsLogger;
import app.util.DeviceUtils;
import app.util.ReverseGeocodeTask;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class CreateWaypointFragment extends BaseTaggedFragment implements
		AddressGeocodeTask.OnGeocodeListener, LocationTracker2.TrackerCallback, ReverseGeocodeTask.AddressLookupListener {

	public Activity activity;
	public Context context;
	/**
	 * Zero means a new waypoint is being created; any other value is read from the arguments in
	 * onAttach and switches onCreateView and saveWaypoint into edit mode.
	 */
	public long waypointId = 0;
	/**
	 * Created on the first drawCircle call only, which clears firstCircle; later calls resize and
	 * move this same circle.
	 */
	public Circle circle;
	public GoogleMap map;
	public ReverseGeocodeTask geocodeTask;
	public Button deleteButton;
	/**
	 * Centre of the circle and the coordinates that get saved; set from the first location fix in
	 * create mode or from the camera target in moveCameraTo.
	 */
	public LatLng selectedLocation = null;
	public SupportMapFragment mapFragment;
	/**
	 * Circle radius in metres, kept in 150..1500 by the seek bar mapping; saveWaypoint also uses
	 * it in its distance check.
	 */
	public int radius = 150;
	/**
	 * Zoom last applied by the seek bar, kept so the camera animates only when the zoom for the
	 * new radius differs.
	 */
	public float zoom = 15f;
	public SeekBar seekBar;
	public boolean firstCircle = true;
	/**
	 * Device position from the latest fix; searching stays impossible until it is set, and
	 * searches are bounded around it.
	 */
	public LatLng currentLocation = null;
	public LocationTracker2 locationProvider;
	public ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	public ScheduledFuture scheduledFuture = null;
	/**
	 * Text last passed to setSearchText; saveWaypoint refuses to save while it is null or empty
	 * and stores it as the waypoint note.
	 */
	public String address = null;
	public boolean nameEdited = false;
	/**
	 * Set when save is pressed while the reverse geocode is still running; onAddressFound or
	 * onAddressNotFound then performs the save.
	 */
	public boolean pendingSave = false;
	/**
	 * True from the start of the reverse geocode in onLocation until its result callback arrives.
	 */
	public boolean searching = false;
	/**
	 * Set when save is pressed with text in the search field; the result callbacks of that search
	 * read it and reset it.
	 */
	public boolean saveAfterSearch = false;
	/**
	 * Set by a denied permission result; while true, onResume does not start location updates.
	 */
	public boolean permissionDenied = false;

	public EditText nameEditText;
	public EditText searchEditText;
	public AlertDialog alertDialog;
	public LinearLayout loadingLayout;
	public AppCompatButton searchButton;
	public LinearLayout markerLayout = null;
	public WaypointDetailListener callbacks;
	public WarningDialog dialog;

	/**
	 * Shared by the search button, the keyboard search action and the search field losing focus,
	 * so each path logs, hides the keyboard and searches in the same way.
	 */
	public static void onSearchSubmit(CreateWaypointFragment fragment) {
		AnalyticsLogger.logUserAction("Search");
		fragment.hideKeyboard();
		fragment.searchPlace();
	}

	/**
	 * Does nothing until both the map and a location exist, so early seek bar moves are ignored
	 * until the first fix.
	 */
	public final void drawCircle(int radius, LatLng latLng) {

		if (map == null) return;
		if (latLng == null) return;

		if (firstCircle == true) {
			CircleOptions circleOptions = AppHelpers.circleAround(context, radius, latLng);
			circle = map.addCircle(circleOptions);
			firstCircle = false;
		} else {
			circle.setRadius(radius);
			circle.setCenter(latLng);
		}
	}

	@Override
	public void onAddressesFound(final List<Waypoint> results) {

		hideLoadingState();
		// Only the search that the save started saves; a later search just moves the map.
		final boolean save = saveAfterSearch;
		saveAfterSearch = false;

		if (results.size() > 1) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getResources().getString(R.string.location_search_select_one));

			// Addresses are added in the order of results, so the tapped item index maps straight
			// back into results.
			ArrayAdapter<String> adapter = new AddressAdapter(getActivity(), 0);
			for (int i = 0; i < results.size(); i++) {
				adapter.add(results.get(i).getAddress());
			}

			// Cancelling neither moves the map nor saves, so a save that started this search is
			// dropped.
			builder.setNegativeButton(getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					Waypoint selected = results.get(item);
					LatLng coordinates = selected.getLocation();
					moveCameraTo(coordinates.latitude, coordinates.longitude);
					setSearchText(selected.getAddress());
					nameEdited = true;

					if (save) {
						saveWaypoint();
					}
				}
			});

			alertDialog = builder.create();
			alertDialog.show();

		} else {

			// A single result is applied at once, without a picker.
			Waypoint selected = results.get(0);
			LatLng coordinates = selected.getLocation();
			moveCameraTo(coordinates.latitude, coordinates.longitude);
			setSearchText(selected.getAddress());
			nameEdited = true;

			if (save) {
				saveWaypoint();
			}
		}
	}

	/**
	 * Reverse geocodes a position only if it still equals selectedLocation when run, so a position
	 * that has since been replaced is skipped.
	 */
	public class ReverseGeocodeRunnable implements Runnable {

		public LatLng location;

		public ReverseGeocodeRunnable(LatLng location) {
			this.location = location;
		}

		@Override
		public void run() {
			if (location.equals(selectedLocation)) {
				// An earlier task that has not finished is cancelled first, so only the newest
				// lookup reports an address.
				if (geocodeTask != null &&
						(geocodeTask.getStatus() == AsyncTask.Status.RUNNING || geocodeTask.getStatus() == AsyncTask.Status.PENDING)) {
					geocodeTask.cancel(true);
				}
				geocodeTask = new ReverseGeocodeTask(CreateWaypointFragment.this, context, null);
				geocodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new LatLng(selectedLocation.latitude, selectedLocation.longitude));
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		this.context = context;
		this.activity = (Activity) context;

		Bundle bundle = getArguments();
		if (bundle != null) {
			waypointId = bundle.getLong("extra_current_waypoint_id");
		}

		try {
			if (context instanceof Activity) {
				callbacks = (WaypointDetailListener) context;
			}
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + " must implement OnWaypointDetailListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Retained, so fields such as selectedLocation, radius and the flags persist across
		// configuration changes.
		setRetainInstance(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_create_waypoint, menu);

		LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View customView = layoutInflater.inflate(R.layout.menu_top_custom, null);

		TextView title = (TextView) ((ViewGroup) customView).getChildAt(0);
		title.setText(R.string.save);

		menu.findItem(R.id.menu_create_waypoint_done).setActionView(customView);
		customView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (searching) {
					// The save is deferred; onAddressFound or onAddressNotFound runs it once the
					// address is known, with the loading overlay shown meanwhile.
					pendingSave = true;
					showLoadingState();
				} else {
					String search = searchEditText.getText().toString();
					if (!search.equals("")) {
						// Text left in the search field is searched first; onAddressesFound then
						// saves using the result the user picked.
						saveAfterSearch = true;
						hideKeyboard();
						searchPlace();
					} else {
						saveWaypoint();
					}
				}
			}
		});
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (container == null) {
			return null;
		}

		View rootView = inflater.inflate(R.layout.fragment_waypoint_create, container, false);

		String path = DeviceUtils.getFontAssetPath(getContext(), "AvenirLTStd-Light");
		Typeface tfAvenir = Typeface.createFromAsset(getContext().getAssets(), path);

		searchButton = (AppCompatButton) rootView.findViewById(R.id.waypoint_search_button);
		nameEditText = (EditText) rootView.findViewById(R.id.waypoint_name_et);

		searchEditText = (EditText) rootView.findViewById(R.id.waypoint_search_edittext);
		searchEditText.setTypeface(tfAvenir);

		loadingLayout = (LinearLayout) rootView.findViewById(R.id.waypoint_create_loading_layout);
		seekBar = (SeekBar) rootView.findViewById(R.id.waypoint_seekbar);
		seekBar.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				return false;
			}
		});

		// Progress 0..1350 plus 150 gives radius 150..1500; for example progress 350 gives a 500 m
		// radius.
		seekBar.setMax(1350);
		seekBar.setProgress(0);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				radius = progress + 150;
				float newZoom = AppHelpers.zoomForRadius(radius);

				// The camera animates only when the zoom from AppHelpers.zoomForRadius changes; the circle is redrawn
				// on every change.
				if (newZoom != zoom && map != null && selectedLocation != null) {
					zoom = newZoom;
					CameraUpdate update = CameraUpdateFactory.newLatLngZoom(selectedLocation, newZoom);
					map.animateCamera(update);
				}

				drawCircle(radius, selectedLocation);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onSearchSubmit(CreateWaypointFragment.this);
			}
		});

		nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				Context appContext = getContext();
				if (hasFocus && appContext != null) {
					InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
				}
			}
		});
		nameEditText.setText("");
		nameEditText.setTypeface(tfAvenir);

		// Starts with an empty address, so saving is refused until a geocode supplies one.
		setSearchText("");

		if (waypointId != 0) {
			Geofence waypoint = DataStore.getWaypoint(context, waypointId);
			radius = waypoint.radius;
			seekBar.setProgress(radius);
			nameEditText.setText(waypoint.name);
			setSearchText(waypoint.note);
			// The final progress is the stored radius minus 150; a stored radius of 400 gives
			// progress 250.
			int progress = waypoint.radius - 150;
			seekBar.setProgress(progress);
		}

		// Any edit of the name field marks the name as edited.
		nameEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int i, int i1, int i2) {
			}

			public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
			}

			public void afterTextChanged(Editable editable) {
				nameEdited = true;
			}
		});

		// The search button stays disabled until the search text is non-blank and a location fix
		// exists.
		searchButton.setEnabled(false);

		searchEditText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int i, int i1, int i2) {
			}

			public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
			}

			public void afterTextChanged(Editable editable) {
				// Text is trimmed, so a field holding only spaces keeps the button disabled.
				if (!editable.toString().trim().equalsIgnoreCase("") && currentLocation != null) {
					searchButton.setEnabled(true);
				} else {
					searchButton.setEnabled(false);
				}
			}
		});

		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the search field with text in it starts the search, just as the button
				// does.
				if (!hasFocus) {
					String search = searchEditText.getText().toString();
					if (!search.equals("")) {
						onSearchSubmit(CreateWaypointFragment.this);
					}
				}
			}
		});

		markerLayout = (LinearLayout) rootView.findViewById(R.id.waypoint_create_map_marker_ll);

		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					onSearchSubmit(CreateWaypointFragment.this);
				}
				// Returns false, so the keyboard's default handling of the action still runs.
				return false;
			}
		});

		deleteButton = (Button) rootView.findViewById(R.id.waypoint_create_delete_bn);
		// Delete appears only in edit mode; confirming queues a deletion through SyncHelper and
		// then tells the host through onWaypointDeleted.
		if (waypointId != 0) {
			deleteButton.setVisibility(View.VISIBLE);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					dialog = new WarningDialog(CreateWaypointFragment.this, R.string.confirm_waypoint_delete_dialog_description);

					dialog.setPositiveButton(R.string.yes, dialog.new DefaultButtonListener() {
						@Override
						public void onClick(View view) {
							// default behaviour dismisses the dialog
							super.onClick(view);
							SyncHelper.insertWaypointDeletion(context, waypointId);
							callbacks.onWaypointDeleted();
						}
					});
					dialog.setNegativeButton(R.string.no);
					dialog.show();

				}
			});
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (geocodeTask != null) {
			geocodeTask.cancel(true);
		}

		if (dialog != null) {
			dialog.dismiss();
		}

		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		FragmentManager fm = getChildFragmentManager();
		SupportMapFragment fragment = (SupportMapFragment) fm.findFragmentById(R.id.waypoint_create_map_linearlayout);
		// The child fragments may be gone already: they are destroyed before this fragment.
		if (fragment != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(fragment).commit();
			fm.executePendingTransactions();
		}

		if (dialog != null) {
			dialog.dismiss();
		}
	}

	@Override
	public void onLocation(Location location) {

		currentLocation = new LatLng(location.getLatitude(), location.getLongitude());

		if (waypointId == 0) {

			selectedLocation = currentLocation;
			hideLoadingState();

			// The zoom follows the current radius, the same way as in moveCameraTo.
			float zoom = AppHelpers.zoomForRadius(radius);
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(selectedLocation, zoom);
			map.moveCamera(update);

			drawCircle(radius, selectedLocation);

			if (geocodeTask != null &&
					(geocodeTask.getStatus() == AsyncTask.Status.RUNNING || geocodeTask.getStatus() == AsyncTask.Status.PENDING)) {
				geocodeTask.cancel(true);
			}

			geocodeTask = new ReverseGeocodeTask(CreateWaypointFragment.this, context, null);
			// While this is true, pressing save sets pendingSave instead of saving without an
			// address.
			searching = true;
			geocodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new LatLng(selectedLocation.latitude, selectedLocation.longitude));
		}
		// Updates stop after the first fix, so each startLocationUpdates call yields at most one
		// onLocation handling.
		locationProvider.stopUpdates();
	}

	/**
	 * Uses the search field's window token to hide the keyboard.
	 */
	public final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onPermissionRequired() {
		checkLocationPermission();
	}

	@Override
	public String getFragmentTag() {
		return "CreateWayPointFragmentTag";
	}

	/**
	 * Returns true when a request had to be made and false when both permissions are already
	 * granted. Coarse is checked first with request code 1; fine only once coarse is granted, with
	 * code 2, so at most one request is made per call.
	 */
	public boolean checkLocationPermission() {

		boolean permissionResult = false;

		if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			permissionResult = true;
			// Permission is not granted
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
		} else if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			permissionResult = true;
			// Permission is not granted
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
		}
		return permissionResult;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Reset on every result, so only a denial in this result blocks updates.
		permissionDenied = false;

		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			checkLocationPermission();
		} else {
			// permission denied
			switch (requestCode) {
				case 1: {
					permissionDenied = true;
					// Any open warning is dismissed first, so only one dialog is held in dialog.
					if (dialog != null) {
						dialog.dismiss();
					}
					WarningDialog coarseDialog = new WarningDialog(CreateWaypointFragment.this
							, getResources().getString(R.string.warning_location_permission_not_activated_go_settings_description));
					dialog = coarseDialog;
					coarseDialog.setPositiveButton(R.string.go_to_settings,
							new GoToSettingsClickListener(this, coarseDialog));
					dialog.setNegativeButton(R.string.warning_location_not_enabled_dialog_ok,
							new PopBackStackClickListener(this, Objects.requireNonNull(dialog)));
					dialog.setCancelable(false);
					dialog.show();
				}
				break;
				case 2: {
					permissionDenied = true;
					if (dialog != null) {
						dialog.dismiss();
					}
					WarningDialog fineDialog = new WarningDialog(CreateWaypointFragment.this
							, getResources().getString(R.string.warning_permissions_not_activated_go_settings_fine_location));
					dialog = fineDialog;
					fineDialog.setPositiveButton(R.string.go_to_settings,
							new GoToSettingsAltClickListener(this, fineDialog));
					dialog.setNegativeButton(R.string.warning_location_not_enabled_dialog_ok,
							new NavigateBackClickListener(this, Objects.requireNonNull(dialog)));
					dialog.setCancelable(false);
					dialog.show();
				}
				break;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// onResume starts the updates again and adds a fresh map fragment.
		if (locationProvider != null) {
			locationProvider.stopUpdates();
		}
		FragmentManager fm = getChildFragmentManager();
		fm.beginTransaction().remove(mapFragment).commit();
	}

	@Override
	public void onResume() {
		if (waypointId == 0) {
			nameEditText.setFocusable(false);
			searchEditText.setFocusable(false);
		}

		super.onResume();

		FragmentManager fm = getChildFragmentManager();
		// A fresh map fragment is added on each resume; onPause removes it.
		mapFragment = AppHelpers.newMapFragment();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.waypoint_create_map_linearlayout, mapFragment, "MapFragment");
		ft.commit();

		fm.executePendingTransactions();
		mapFragment.getMapAsync(new MapReadyListener(CreateWaypointFragment.this));

		// Calling checkAirplaneMode also shows the airplane warning or triggers a permission
		// request when needed.
		if (!permissionDenied && checkAirplaneMode()) {
			startLocationUpdates();
		}
	}

	// true only when airplane mode is off and no permission request had to be made
	public final boolean checkAirplaneMode() {
		Context context = getContext();
		boolean result = false;
		if (!DeviceUtils.isAirplaneModeEnabled(context)) {
			result = true;
		} else {
			dialog = new WarningDialog(CreateWaypointFragment.this, R.string.warning_airplane_mode_enabled_dialog_description);
			dialog.setPositiveButton(R.string.go_to_settings, new AirplaneSettingsListener(this, dialog, context));
			dialog.setNegativeButton(R.string.warning_airplane_mode_enabled_dialog_ok
					, new PopBackStackOrHomeListener(this, Objects.requireNonNull(dialog)));
			dialog.show();
		}

		// Short-circuit: the permission check, and any request it makes, runs only when airplane
		// mode is off.
		return result && !checkLocationPermission();
	}

	// true when the device's location setting is on
	public final boolean isLocationEnabled() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return LocationManagerCompat.isLocationEnabled(locationManager);
	}

	/**
	 * The tracker is created once and reused; the host activity must implement
	 * LocationTracker2.ConnectionCallbacks, or the cast throws.
	 */
	public final void startLocationUpdates() {
		if (locationProvider == null) {
			// pass ConnectionCallbacks implementor from previously attached Activity
			locationProvider = new LocationTracker2(getContext(), this, (LocationTracker2.ConnectionCallbacks) activity, null);
		}
		locationProvider.requestUpdates(false);
	}

	/**
	 * Refuses to save unless the address, the trimmed name and selectedLocation are all present.
	 * It then checks every stored waypoint, skipping the one being edited. A case-insensitive name
	 * match blocks the save, and so does a centre closer than both radii plus 100 m. For example,
	 * a stored radius of 200, the current radius of 150 and a distance of 400 m conflict, since
	 * 400 < 450. The warnings take priority in this order: name, then location, then generic.
	 */
	public final void saveWaypoint() {

		AnalyticsLogger.logUserAction("Save Place");

		boolean locationExists = false;
		boolean nameExists = false;
		boolean hasLocation = true;

		String name = nameEditText.getText().toString().trim();

		if (address == null || address.equalsIgnoreCase("") || name.equalsIgnoreCase("") || selectedLocation == null) {
			hasLocation = false;
		} else {
			List<Geofence> waypoints = DataStore.listWaypoints(context);
			for (Geofence waypoint : waypoints) {
				// A waypoint with the same name is not also checked for distance, because of the
				// else branch.
				if (waypoint.name.equalsIgnoreCase(name)) {
					if (waypointId == 0 || (waypointId != 0 && waypointId != waypoint.id)) {
						hasLocation = false;
						nameExists = true;
					}
				} else {
					float[] results = new float[2];
					Location.distanceBetween(
							waypoint.latitude, waypoint.longitude,
							selectedLocation.latitude, selectedLocation.longitude, results);
					if (results[0] < waypoint.radius + radius + 100) {
						if (waypointId == 0 || (waypointId != 0 && waypointId != waypoint.id)) {
							hasLocation = false;
							locationExists = true;
						}
					}
				}
			}
		}

		if (hasLocation) {

			// Line breaks become spaces before the address is stored as the note.
			address = address.replaceAll("(\\r|\\n)", " ");

			// Edit mode queues an update keyed by waypointId, while create mode queues an
			// addition; both then start SynchronizerService with the same intent action.
			if (waypointId != 0) {
				Activity activity = getActivity();
				Long serverId = waypointId;
				String note = address;
				double latitude = selectedLocation.latitude;
				double longitude = selectedLocation.longitude;
				SyncHelper.insertWaypointUpdate(activity, serverId,
						name, note, latitude, longitude, radius);
				Intent intent = new Intent(activity, SynchronizerService.class);
				intent.setAction("scan_cache");
				SynchronizerService.start(activity, intent);
			} else {
				Activity activity = getActivity();
				String note = address;
				double latitude = selectedLocation.latitude;
				double longitude = selectedLocation.longitude;
				SyncHelper.insertWaypointAddition(activity, name,
						note, latitude, longitude, radius);
				Intent intent = new Intent(activity, SynchronizerService.class);
				intent.setAction("scan_cache");
				SynchronizerService.start(activity, intent);
			}

			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nameEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			// After saving, it leaves the screen by popping the back stack when there is one,
			// restoring the place title if the detail fragment is showing, or otherwise by
			// navigating up.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStack();
				fm.executePendingTransactions();

				Fragment fragment = fm.findFragmentByTag("WaypointDetailFragmentTag");
				if (fragment != null) {
					if (this.activity != null) {
						this.activity.setTitle(R.string.place);
					}
				}
			} else {
				androidx.core.app.NavUtils.navigateUpFromSameTask(getActivity());
			}
		} else {

			if (nameExists) {
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = new WarningDialog(CreateWaypointFragment.this
						, R.string.cannot_save_waypoint_name_already_exist_dialog_description);
				dialog.setPositiveButton(R.string.cannot_save_waypoint_dialog_ok);
				dialog.show();
			} else if (locationExists) {
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = new WarningDialog(CreateWaypointFragment.this
						, R.string.cannot_save_waypoint_already_exist_dialog_description);
				dialog.setPositiveButton(R.string.cannot_save_waypoint_dialog_ok);
				dialog.show();
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				dialog = new WarningDialog(CreateWaypointFragment.this
						, R.string.cannot_save_waypoint_dialog_description);
				dialog.setPositiveButton(R.string.cannot_save_waypoint_dialog_ok);
				dialog.show();
			}
		}
	}

	/**
	 * Does nothing unless the trimmed text is non-empty and a fix exists; results arrive in
	 * onAddressesFound or onNoAddressesFound.
	 */
	public final void searchPlace() {

		String search = searchEditText.getText().toString().trim();

		if (!search.equals("") && currentLocation != null) {

			showLoadingState();

			AddressGeocodeTask ag = new AddressGeocodeTask(CreateWaypointFragment.this, getActivity());
			// search within half a degree around the current location
			ag.setBounds(currentLocation.latitude,
					currentLocation.longitude);
			ag.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, search);

			// Clear the search text
			searchEditText.setText("");
		}
	}

	/**
	 * The raw text, line breaks included, becomes the address; the field shows a single-line copy
	 * only as its hint, leaving its text empty.
	 */
	public final void setSearchText(String result) {
		address = result;
		result = result.replaceAll("[\n\r]", " ");
		searchEditText.setHint(result);
	}

	public final void moveCameraTo(final double lat, final double lng) {
		final float zoom = AppHelpers.zoomForRadius(radius);
		CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom);
		map.moveCamera(update);
		// Reads selectedLocation back from the camera target, so the circle and the saved point
		// match the map centre.
		selectedLocation = map.getCameraPosition().target;
		drawCircle(radius, selectedLocation);
	}

	@Override
	public void onNoAddressesFound() {
		hideLoadingState();
		saveAfterSearch = false;

		if (dialog != null) {
			dialog.dismiss();
		}

		dialog = new WarningDialog(CreateWaypointFragment.this
				, getResources().getString(R.string.no_location_found));
		dialog.setPositiveButton(R.string.ok);
		dialog.show();
	}

	@Override
	public void onAddressFound(String label, String result) {
		searching = false;
		setSearchText(label);

		if (pendingSave) {
			pendingSave = false;
			hideLoadingState();
			saveWaypoint();
		}
	}

	@Override
	public void onAddressNotFound(String label) {

		searching = false;
		setSearchText("");

		if (pendingSave) {
			pendingSave = false;
			hideLoadingState();
			saveWaypoint();
		}
	}

	@Override
	public void onLocationUnavailable() {
	}

	@Override
	public void onTimeout() {
	}

	/**
	 * Shows the loading overlay, disables all input and hides the marker while a geocode runs.
	 */
	public final void showLoadingState() {
		loadingLayout.setVisibility(View.VISIBLE);
		searchButton.setEnabled(false);
		nameEditText.setEnabled(false);
		searchEditText.setEnabled(false);
		markerLayout.setVisibility(View.GONE);
	}

	/**
	 * Re-enables input, with the search button enabled only when the search text is non-empty. It
	 * makes both fields focusable again, undoing onResume, and gives the name field focus.
	 */
	public final void hideLoadingState() {
		loadingLayout.setVisibility(View.INVISIBLE);

		if (!searchEditText.getText().toString().equalsIgnoreCase("")) {
			searchButton.setEnabled(true);
		} else {
			searchButton.setEnabled(false);
		}
		nameEditText.setEnabled(true);
		searchEditText.setEnabled(true);

		nameEditText.setFocusable(true);
		nameEditText.setFocusableInTouchMode(true);
		nameEditText.requestFocus();

		searchEditText.setFocusable(true);
		searchEditText.setFocusableInTouchMode(true);

		markerLayout.setVisibility(View.VISIBLE);
	}
}
