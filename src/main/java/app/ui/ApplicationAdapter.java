/*
 * Lists apps with an icon, a name, an optional extra line and a lock indicator. The indicator's
 * look depends on the adapter's selectionMode and on each item's locked and scheduled flags. Rows
 * are recycled through a holder stored under a keyed tag, and every bind rewrites the fields that
 * a previous app could have left behind. The lock view also carries its row position under a
 * second keyed tag.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galdalia.security.R;

import java.util.List;

public class ApplicationAdapter extends ArrayAdapter<AppItem> {

    public Context context;
    /**
     * When true, every row's lock view is drawn selected with the warning tint, whatever the
     * item's own flags are.
     */
    public boolean selectionMode = false;

    public ApplicationAdapter(Context cx, int r, List<AppItem> items) {
        super(cx, r, items);
        this.context = cx;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItem item = getItem(position);

        ApplicationViewHolder holder = null;
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(this.getContext())
                            .inflate(R.layout.application_list_item, null);
            // The row and its child views are made non-focusable, so the list row itself takes
            // focus and item clicks.
            convertView.setFocusable(false);
            ImageView cardIconView = convertView.findViewById(R.id.application_list_item_icon);
            cardIconView.setFocusable(false);
            TextView cardNumberView = convertView.findViewById(R.id.application_list_item_name);
            cardNumberView.setFocusable(false);
            ImageView lockView = convertView.findViewById(R.id.application_list_item_lock);
            LinearLayout itemLayout = convertView.findViewById(R.id.application_list_item_ll);

            TextView extraInfoView = convertView.findViewById(R.id.application_list_item_extrainfo);
            holder =
                    new ApplicationViewHolder(
                            cardIconView, cardNumberView, extraInfoView, lockView, itemLayout);

            convertView.setTag(R.id.application_list_holder_tag, holder);
        }

        // A view tagged without this key yields null here, and the row is then returned unbound.
        Object tag = convertView.getTag(R.id.application_list_holder_tag);
        if (tag instanceof ApplicationViewHolder) {
            holder = (ApplicationViewHolder) tag;
        }

        if (item != null && holder != null) {
            if (holder.iconView != null) {
                holder.iconView.setImageDrawable(item.icon);
            }
            if (holder.nameView != null) {
                holder.nameView.setText(item.name);
            }
            if (holder.lockView != null) {

                // The position is refreshed on every bind because a recycled lock view may have
                // belonged to another row.
                holder.lockView.setTag(R.id.application_list_position_tag, position);
                // The branches are tried in order, so selection mode overrides locked, which
                // overrides scheduled. An item that is both locked and scheduled shows the
                // checkbox, not the scheduled icon.
                if (selectionMode) {
                    holder.lockView.setSelected(true);
                    // In selection mode only the selected state and the tint change, and the image
                    // stays whatever the view last showed.
                    holder.lockView
                            .setColorFilter(
                                    ContextCompat.getColor(
                                            context, R.color.warning));

                } else if (item.locked) {
                    // The filter is cleared first because a recycled view may still carry a tint
                    // from the selection or scheduled branch.
                    holder.lockView.clearColorFilter();
                    holder.lockView.setImageResource(R.drawable.lock_checkbox);
                    holder.lockView.setSelected(item.locked);
                    // Below API 21 the checkbox is tinted in code with the warning color. From API
                    // 21 on, the filter stays cleared.
                    if (Build.VERSION.SDK_INT < 21) {
                        holder.lockView
                                .setColorFilter(
                                        ContextCompat.getColor(
                                                context, R.color.warning));
                    }
                } else if (item.scheduled) {
                    holder.lockView.setImageResource(R.drawable.scheduled_lock);
                    holder.lockView
                            .setColorFilter(
                                    ContextCompat.getColor(
                                            context, R.color.warning));
                } else {
                    holder.lockView.clearColorFilter();
                    holder.lockView.setImageResource(R.drawable.lock_checkbox);
                    holder.lockView.setSelected(item.locked);
                    // Here item.locked is always false, so the checkbox is unselected and, below
                    // API 21, tinted with the ok color.
                    if (Build.VERSION.SDK_INT < 21) {
                        holder.lockView
                                .setColorFilter(
                                        ContextCompat.getColor(context, R.color.ok));
                    }
                }
            }

            if (holder.extraInfoView != null) {
                // extraInfo must not be null. An empty string hides the line with GONE, so it
                // takes no space in the row.
                if(item.extraInfo.isEmpty()){
                    holder.extraInfoView.setVisibility(View.GONE);
                }else {
                    holder.extraInfoView.setVisibility(View.VISIBLE);
                    holder.extraInfoView.setText(item.extraInfo);
                }
            }
        }

        return convertView;
    }

    /**
     * Caches the four views bound per row, so getView avoids repeated findViewById lookups.
     */
    public static class ApplicationViewHolder {

        public final ImageView iconView;
        public final TextView nameView;
        public final ImageView lockView;
        public final TextView extraInfoView;

        public ApplicationViewHolder(ImageView iconView, TextView nameView,
                                     TextView extraInfoView, ImageView lockView,
                                     LinearLayout itemLayout
        ) {
            this.iconView = iconView;
            this.nameView = nameView;
            this.lockView = lockView;
            this.extraInfoView = extraInfoView;
        }
    }
}
