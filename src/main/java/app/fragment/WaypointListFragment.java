package app.fragment;

import com.sollator.activity.SubAdminActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdalia.security.R;
import com.google.android.gms.maps.model.LatLng;

import app.data.Geofence;
import app.db.DataStore;
import app.ui.Waypoint;
import app.ui.WaypointListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The account's places, each with its name and address. A tap opens the place, the add button a
 * new one, both in SubAdminActivity. With no place the host shows its help.
 */
public class WaypointListFragment extends BaseTaggedFragment {

    public interface Listener {
        void showWaypointHelp();
    }

    /**
     * Set by the host. Nothing in the app sets it true, so a tap always opens the place.
     */
    public boolean pickMode = false;
    public Listener listener;
    public List<Geofence> waypoints = new ArrayList<>();
    public WaypointListAdapter adapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement WaypointListFragment.Listener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waypoint_list, container, false);
        adapter = new WaypointListAdapter(getContext(), 0, new ArrayList<Waypoint>());
        ListView list = view.findViewById(R.id.waypoint_list_lv);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                openPlace(3, waypoints.get(position).id);
            }
        });
        view.findViewById(R.id.waypoint_list_add_b).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlace(2, -1);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshWaypoints();
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(syncReceiver,
                new IntentFilter("waypoint_synchronized"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(syncReceiver);
    }

    public final void refreshWaypoints() {
        waypoints = DataStore.listWaypoints(getContext());
        adapter.clear();
        for (Geofence waypoint : waypoints) {
            adapter.add(new Waypoint(waypoint.name, waypoint.note,
                    new LatLng(waypoint.latitude, waypoint.longitude), waypoint.radius));
        }
        if (waypoints.isEmpty()) {
            listener.showWaypointHelp();
        }
    }

    /**
     * fragmentId 2 edits a place (-1: a new one), 3 shows it.
     */
    public final void openPlace(int fragmentId, long waypointId) {
        Intent intent = new Intent(getContext(), SubAdminActivity.class);
        intent.putExtra("fragment_id", fragmentId);
        intent.putExtra("waypoint_database_id", waypointId);
        startActivity(intent);
    }

    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshWaypoints();
        }
    };

    @Override
    public String getFragmentTag() {
        return "WayPointListFragmentTag";
    }
}
