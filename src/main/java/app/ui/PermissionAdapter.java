/*
 * Shows a permission list with two row layouts: switch rows that report taps, and warning rows
 * whose icon is tinted by state. getItemViewType passes each item's type through
 * EnumSupport.toOrdinal, and onCreateViewHolder picks the permission or warning layout from that
 * result. onBindViewHolder then fills the holder by the item's raw type. Taps on switch rows go
 * through PermissionClickListener to the fragment held in listener.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import engine.util.EnumSupport;
import views.ViewInflater;

import com.sollator.fragment.PermissionListFragment;
import com.galdalia.security.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter
{
    /**
     * The constructor copies the given items into this list, so later changes to the caller's list
     * are not seen here.
     */
    public List<PermissionItem> items = new ArrayList<>();
    public Context context;

    public PermissionListener listener;

    public PermissionAdapter(Context context, List<PermissionItem> items,
                             PermissionListener listener)
    {
        this.items.addAll(items);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        PermissionAdapter.PermissionItem item = this.items.get(position);
        return EnumSupport.toOrdinal(item.type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        PermissionAdapter.PermissionHolder h = (PermissionAdapter.PermissionHolder) holder;
        PermissionAdapter.PermissionItem item = this.items.get(position);

        // item types here are the raw values, not the view types
        if (item.type == 2) {
            h.titleView.setText(item.titleRes);
            h.switchView.setChecked(item.checked);
            // Each bind creates a new listener that records this position. The click is reported
            // only while the switch is off.
            h.parentLayout.setOnClickListener(new PermissionClickListener(this, h, position));

            h.iconView.setImageResource(item.iconRes);
            h.parentLayout.setBackgroundColor(ContextCompat.getColor(this.context,
                    android.R.color.white));

            // With 4 items the last index is 3, so only the row at position 3 hides its separator
            // line.
            boolean lastItem = position == this.items.size() - 1;
            // we set separator gone in last item
            h.separatorView.setVisibility(lastItem ? View.GONE : View.VISIBLE);
        } else if (item.type == 1) {
            h.titleView.setText(item.titleRes);
            h.iconView.setImageResource(item.iconRes);
            // A checked warning gets the ok colour, and an unchecked one gets the yellow colour.
            int warningColor = ContextCompat.getColor(this.context, item
                    .checked ? R.color.ok : R.color.yellow);
            h.iconView.setColorFilter(warningColor);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Stays null for any view type other than WARNING_TYPE or PERMISSION_TYPE, and the
        // RecyclerView.ViewHolder constructor rejects a null item view.
        View itemView = null;

        if (viewType == PermissionItem.WARNING_TYPE) {
            itemView = ViewInflater.inflate(parent, R.layout.permission_warning_item, parent, false);
        } else if (viewType == PermissionItem.PERMISSION_TYPE) {
            itemView = ViewInflater.inflate(parent, R.layout.permission_list_item, parent, false);
        }

        PermissionAdapter.PermissionHolder holder = new PermissionAdapter.PermissionHolder(itemView, viewType);
        return holder;
    }

    /**
     * Row data. type is the raw value that getItemViewType converts and onBindViewHolder tests
     * directly, while the two constants are view types.
     */
    public static class PermissionItem
    {
        public static final int PERMISSION_TYPE = 1;
        public static final int WARNING_TYPE = 0;
        public int iconRes;
        public int titleRes;
        public boolean checked = false;
        public int type;
        public PermissionListFragment.PermissionType detailListener;

        public PermissionItem()
        {
        }

        public PermissionItem(int iconResId, int titleResId, Integer backgroundResId,
                              boolean checked, int type,
                              PermissionListFragment.PermissionType detailListener)
        {
            this.iconRes = iconResId;
            this.titleRes = titleResId;
            this.checked = checked;
            this.type = type;
            this.detailListener = detailListener;
        }

        public PermissionItem(int iconResId, int titleResId, int type,
                              boolean checked)
        {
            this.iconRes = iconResId;
            this.titleRes = titleResId;
            this.type = type;
            this.checked = checked;
        }
    }

    public interface PermissionListener
    {
    }

    /**
     * Permission holders get the title, switch, parent, separator and icon. Warning holders get
     * only the title, icon and parent, leaving switchView and separatorView null.
     */
    public class PermissionHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public SwitchCompat switchView;
        public LinearLayout parentLayout;
        public LinearLayout separatorView;
        public ImageView iconView;

        public PermissionHolder(final View itemView, final int viewType)
        {
            super(itemView);
            if (viewType == PermissionItem.PERMISSION_TYPE) {
                this.titleView = itemView.findViewById(R.id.permission_list_item_title_tv);
                this.switchView = itemView.findViewById(R.id.permission_list_item_sw);
                this.parentLayout = itemView.findViewById(R.id.permission_list_item_parent_ll);
                this.separatorView = itemView.findViewById(R.id.permission_list_item_separator);
                this.iconView = itemView.findViewById(R.id.permission_list_item_icon_iv);
            }
            else if (viewType == PermissionItem.WARNING_TYPE) {
                this.titleView = itemView.findViewById(R.id.permission_warning_item_title);
                this.iconView = itemView.findViewById(R.id.permission_warning_item_icon_iv);
                this.parentLayout = itemView.findViewById(R.id.permission_warning_item_parent_ll);
            }
        }
    }
}
