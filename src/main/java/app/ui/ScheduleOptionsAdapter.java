/*
 * Lists schedule options in three layouts: an icon row, an underlined-text row and a switch row
 * with a title and subtitle. getItemViewType converts each option's type with
 * EnumSupport.toOrdinal, and onCreateViewHolder inflates a layout for view types 2, 3 or 4.
 * onBindViewHolder fills the holder by the option's raw type and attaches
 * PrimaryActionClickListener, SecondaryActionClickListener or SelectionCheckedListener. All three
 * receive this adapter, and the primary and selection listeners also receive the bound position.
 */
package app.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import views.ViewInflater;
import engine.util.EnumSupport;

import com.galdalia.security.R;

import java.util.List;

public class ScheduleOptionsAdapter extends RecyclerView.Adapter
{
    public Context context;
    public ScheduleOptionListener listener;
    public List<ScheduleOption> options;

    /**
     * One option row. type is the raw value that onBindViewHolder tests and getItemViewType
     * converts, and selected is the state restored into the switch on each bind.
     */
    public static class ScheduleOption
    {
        public String title, subtitle;
        public int type;
        public Long id;
        public boolean selected = false;

        public ScheduleOption(Long id, String title, String subtitle, int type)
        {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.type = type;
        }
    }

    public interface ScheduleOptionListener
    {
    }

    public ScheduleOptionsAdapter(Context context, List<ScheduleOption> optionItems,
                                  ScheduleOptionsAdapter.ScheduleOptionListener listener)
    {
        this.context = context;
        this.options = optionItems;
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        return this.options.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        ScheduleOption option = this.options.get(position);
        return EnumSupport.toOrdinal(option.type);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        ScheduleOptionHolder h = (ScheduleOptionHolder) holder;
        ScheduleOption option = this.options.get(position);

        // option types here are the raw values, not the view types
        if (option.type == 4) {
            h.titleView.setText(this.options.get(position).title);
            h.iconView.setColorFilter(ResourcesCompat.getColor(this.context.getResources(), R.color
                    .colorAccent, null));
            h.clickLayout.setOnClickListener(new PrimaryActionClickListener(this, position));
        } else if (option.type == 5) {
            SpannableString content = new SpannableString(this.options.get(position).title);
            // The underline spans the whole title, from index 0 to its length.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            h.titleView.setText(content);

            h.clickLayout.setOnClickListener(new SecondaryActionClickListener(this));
        } else if (option.type == 3) {
            h.titleView.setText(this.options.get(position).title);
            h.subtitleView.setText(this.options.get(position).subtitle);
            // The stored state is set before the new listener is attached, so restoring it is not
            // reported through this position's listener.
            h.switchView.setChecked(option.selected);
            h.switchView.setOnCheckedChangeListener(new SelectionCheckedListener(this, position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Left null for any view type other than 2, 3 or 4, and the ViewHolder constructor rejects
        // a null item view.
        View itemView = null;
        if (viewType == 3) {
            itemView = ViewInflater.inflate(parent, R.layout.schedules_list_add_item, parent,
                    false);
        } else if (viewType == 2) {
            itemView = ViewInflater.inflate(parent, R.layout
                    .type_of_lock_item_switch, parent, false);
        } else if (viewType == 4) {
            itemView = ViewInflater.inflate(parent, R.layout.schedules_list_manage_item,
                    parent, false);
        }

        ScheduleOptionHolder holder = new ScheduleOptionHolder(itemView, viewType);
        return holder;
    }

    /**
     * Each layout fills only the views it has: view type 3 gets the title, click layout and icon;
     * 4 gets the title and click layout; and 2 gets the title, subtitle and switch. All other
     * views stay null.
     */
    public class ScheduleOptionHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView iconView;
        public LinearLayout clickLayout;
        public SwitchCompat switchView;

        public ScheduleOptionHolder(final View itemView, final int viewType)
        {
            super(itemView);
            if (viewType == 3) {
                titleView = itemView.findViewById(R.id.schedules_list_add_title_tv);
                clickLayout = itemView.findViewById(R.id.schedules_list_add_ll);
                iconView = itemView.findViewById(R.id.schedules_list_add_iv);
            } else if (viewType == 4) {
                titleView = itemView.findViewById(R.id.schedules_list_manage_title_tv);
                clickLayout = itemView.findViewById(R.id.schedules_list_manage_ll);
            } else if (viewType == 2) {
                titleView = itemView.findViewById(R.id.type_lock_item_switch_title_tv);
                subtitleView = itemView.findViewById(R.id.type_lock_item_switch_subtitle_tv);
                switchView = itemView.findViewById(R.id.type_lock_item_switch_title_tv_sw);
            }
        }
    }
}
