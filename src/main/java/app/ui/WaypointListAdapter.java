/*
 * Lists waypoints as rows showing the label and the address, recycling row views through a holder
 * kept in the view's tag.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galdalia.security.R;

import java.util.List;

public class WaypointListAdapter extends ArrayAdapter<Waypoint> {

    public WaypointListAdapter(Context cx, int r, List<Waypoint> list) {
        super(cx, r, list);
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Waypoint marker = getItem(position);

        WaypointViewHolder holder = null;
        // Inflation happens only when there is no view to reuse, so the findViewById lookups run
        // once per row view.
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(this.getContext()).inflate(R.layout.waypoint_list_item, null);

            TextView waypointNameView = (TextView) convertView.findViewById(R.id.waypoint_list_item_name);
            TextView waypointAddressView = (TextView) convertView.findViewById(R.id.waypoint_list_item_address);

            holder =
                    new WaypointViewHolder(waypointNameView, waypointAddressView);
            convertView.setTag(holder);
        }

        Object tag = convertView.getTag();
        // A recycled view brings its holder here, and a new view set its holder just above, so
        // both paths end with the same holder.
        if (tag instanceof WaypointViewHolder) holder = (WaypointViewHolder) tag;

        if (marker != null && holder != null) {
            if (holder.nameView != null) {
                // A waypoint built with the two-argument constructor has a null label, which
                // TextView shows as empty text.
                holder.nameView.setText(marker.label);
            }
            if (holder.addressView != null) {
                holder.addressView.setText(marker.address);
            }
        }

        return convertView;
    }

    public static class WaypointViewHolder {
        public final TextView nameView;
        public final TextView addressView;

        public WaypointViewHolder(TextView nameView, TextView addressView) {
            this.nameView = nameView;
            this.addressView = addressView;
        }
    }
}
