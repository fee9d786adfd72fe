/*
 * Feeds a RecyclerView of schedule entries, where each ScheduleItem gives a title, an optional
 * subtitle and icon, and an integer type. The view type comes from EnumSupport.toOrdinal of that
 * type and picks one of four row layouts. Binding branches on the raw type to decide which text
 * and which click listener to set. Clicks go through listener objects that receive this adapter
 * and the bound position.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import engine.util.EnumSupport;
import views.ViewInflater;

import com.galdalia.security.R;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ScheduleViewHolder> {

    public List<ScheduleItem> items;
    public ScheduleItemListener listener;

    public ScheduleListAdapter(Context context, List<ScheduleItem> list, ScheduleItemListener listener) {
        // Copies the given list into a new ArrayList, so later adds or removals on the caller's
        // list do not change what is shown. The items themselves are shared, and a null list
        // throws.
        items = new ArrayList<>();
        items.addAll(list);
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return EnumSupport.toOrdinal(items.get(position).type);
    }

    // view types: 0 editable, 1 explanation, 2 predefined, 3 add
    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == 3) {
            view = ViewInflater.inflate(parent, R.layout.schedules_list_add_item, parent, false);
        } else if (viewType == 0) {
            view = ViewInflater.inflate(parent, R.layout.schedules_list_editable_item, parent, false);
        } else if (viewType == 1) {
            view = ViewInflater.inflate(parent, R.layout.schedules_list_explanation_item, parent, false);
        } else if (viewType == 2) {
            view = ViewInflater.inflate(parent, R.layout.schedules_list_predefined_item, parent, false);
        }
        // The same viewType is passed to ScheduleViewHolder so that it looks up only the ids that
        // exist in the inflated layout.
        return new ScheduleViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder holder, final int position) {
        ScheduleItem p = items.get(position);

        // Binding checks p.type, not the view type. Type 3 sets the title, the icon and a
        // PositionClickListener. Types 2 and 4 set the title, and only type 4 gets an
        // ItemClickListener. Type 1 sets the title, the subtitle and an ItemActionListener on
        // itemLayout. Any other type binds nothing.
        if (p.type == 3) {
            holder.titleView.setText(items.get(position).title);
            if (p.iconRes != null) {
                holder.iconView.setImageResource(p.iconRes);
            }
            // Listeners capture the position at bind time, so rows must be rebound after inserts
            // or removals for that position to stay right.
            holder.clickableLayout.setOnClickListener(new PositionClickListener(this, position));
        } else if (p.type == 4 || p.type == 2) {
            holder.titleView.setText(items.get(position).title);
            if (p.type == 4) {

                holder.clickableLayout.setOnClickListener(new ItemClickListener(this, position));
            }
        } else if (p.type == 1) {
            holder.titleView.setText(items.get(position).title);
            holder.subtitleView.setText(items.get(position).subtitle);
            holder.itemLayout.setOnClickListener(new ItemActionListener(this, position));
        }
    }

    /**
     * itemId and iconRes are boxed so that they can be null. iconRes is applied only when it is
     * non-null.
     */
    public static class ScheduleItem {
        public Long itemId;
        public String title;
        public String subtitle;
        public int type;
        public Integer iconRes;

        public ScheduleItem(Long itemId, String title, String subtitle, int type,
                            Integer iconRes) {
            this.itemId=itemId;
            this.title=title;
            this.subtitle=subtitle;
            this.type=type;
            this.iconRes=iconRes;
        }

    }

    public interface ScheduleItemListener {
        void onItemClick(int position);

        void onItemRemove(int position);
    }

    public class ScheduleViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView subtitleView;
        public LinearLayout itemLayout;
        public ImageView iconView;
        public LinearLayout clickableLayout;

        /**
         * Fields that are not looked up for a view type stay null, so bind code must touch only
         * the views its layout defines. For example, viewType 3 fills only titleView and
         * clickableLayout.
         */
        public ScheduleViewHolder(View view, int viewType) {
            super(view);
            if (viewType == 3) {
                titleView = (TextView) view
                        .findViewById(R.id.schedules_list_add_title_tv);
                clickableLayout=(LinearLayout)view.findViewById(R.id.schedules_list_add_ll);
            } else if (viewType == 0) {
                titleView =
                        (TextView) view.findViewById(R.id.schedules_list_editable_title_tv);
                subtitleView = (TextView) view
                        .findViewById(R.id.schedules_list_editable_subtitle_tv);
                itemLayout=(LinearLayout)view.findViewById(R.id.schedules_list_item_ll);
            } else if (viewType== 1) {
                clickableLayout = (LinearLayout)view.findViewById(R.id.schedules_list_item_ll);
                titleView = (TextView)view.findViewById(R.id.schedules_list_explanation_title_tv);
            } else if (viewType == 2) {
                clickableLayout = (LinearLayout)view.findViewById(R.id.schedules_list_predefined_ll);
                titleView = (TextView) view.findViewById(R.id.schedules_list_predefined_title_tv);
                iconView = (ImageView) view.findViewById(R.id.schedules_list_predefined_iv);
            }
        }
    }
}
