/*
 * Lists per-app usage rows, each with a label, an icon, a text line and an expandable block of
 * session rows built from the item's session list. Holders are kept under a keyed tag on recycled
 * views. The detail block remembers, through its own tag, which session list its children were
 * built from. Each item's expanded flag is read on every bind, so toggling it and refreshing the
 * adapter shows or hides the sessions.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdalia.security.R;

import java.util.List;

public class ApplicationUseAdapter extends ArrayAdapter<AppUsage> {

    public ApplicationUseAdapter(Context cx, int r, List<AppUsage> objects) {
        super(cx, r, objects);
    }

    /**
     * There is a single row type, so any recycled row view can be rebound to any usage item.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppUsage useItem = getItem(position);
        ApplicationUseViewHolder holder = null;
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(this.getContext())
                            .inflate(R.layout.application_use_list_item, null);
            TextView appNameView = convertView.findViewById(R.id.app_use_list_item_app_name);
            TextView totalTimeView =
                    convertView.findViewById(R.id.app_use_list_item_total_time);
            LinearLayout detailLayout =
                    convertView.findViewById(R.id.app_use_list_item_use_detail_ll);
            ImageView appIcon = convertView.findViewById(R.id.app_use_list_item_icon);
            ImageView showDetailView =
                    convertView.findViewById(R.id.application_use_list_item_detail_iv);
            LinearLayout itemLayout = convertView.findViewById(R.id.application_use_list_item_ll);

            // The call passes showDetailView into the detailIconView slot and passes the app icon
            // view into the slot stored as expandIconView, which later receives the app drawable.
            holder =
                    new ApplicationUseViewHolder(
                            appNameView,
                            totalTimeView,
                            detailLayout,
                            showDetailView,
                            itemLayout,
                            appIcon);
            convertView.setTag(R.id.application_use_list_holder_tag, holder);
        }

        Object tag = convertView.getTag(R.id.application_use_list_holder_tag);
        if (tag instanceof ApplicationUseViewHolder) {
            holder = (ApplicationUseViewHolder) tag;
        }

        // A null item or a missing holder returns the view without binding anything.
        if (useItem != null && holder != null) {
            if (holder.nameView != null) {
                holder.nameView.setText(useItem.label);
            }
            if (holder.totalTimeView != null) {
                // This line is filled from the name field, and totalTime is not shown here.
                holder.totalTimeView.setText(useItem.name);
            }

            if (holder.detailLayout != null) {
                // A null session list skips the rebuild and leaves any rows from the view's
                // previous app in place. The check below compares references, so changing the same
                // list in place does not rebuild the rows.
                if (useItem.sessions != null) {
                    // Detail rows are rebuilt only when the view holds another session list,
                    // such as a recycled view's other app. Otherwise the existing children are
                    // kept as they are.
                    if (holder.detailLayout.getTag() != useItem.sessions) {
                        holder.detailLayout.setTag(useItem.sessions);
                        holder.detailLayout.removeAllViews();
                        // Each session gets a freshly inflated detail row showing its start time
                        // and duration text, added in list order.
                        for (UsageSession sess : useItem.sessions) {
                            LinearLayout sessLayout =
                                    (LinearLayout)
                                            LayoutInflater.from(getContext())
                                                    .inflate(
                                                            R.layout
                                                                    .application_list_item_detail,
                                                            null);

                            TextView fromTimeView =
                                    sessLayout.findViewById(R.id.app_list_item_detail_from_time_tv);
                            TextView durationView =
                                    sessLayout.findViewById(R.id.app_list_item_detail_duration_tv);
                            fromTimeView.setText(sess.fromTime);
                            durationView.setText(sess.duration);

                            holder.detailLayout.addView(sessLayout);
                        }
                    }
                }

                // Visibility is set on every bind, including binds with no rebuild, so a recycled
                // view never keeps another row's expanded state.
                if (useItem.expanded) {
                    holder.detailLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.detailLayout.setVisibility(View.GONE);
                }
            }

            // The selected state tracks expanded on every bind, so the icon and the detail block
            // always agree.
            if (holder.detailIconView != null) {
                holder.detailIconView.setSelected(useItem.expanded);
            }

            if (holder.expandIconView != null) {
                holder.expandIconView.setImageDrawable(useItem.icon);
            }
        }

        return convertView;
    }

    public static class ApplicationUseViewHolder {
        public final TextView nameView;
        public final TextView totalTimeView;
        public final LinearLayout detailLayout;
        public final ImageView detailIconView;
        public final ImageView expandIconView;

        public ApplicationUseViewHolder(
                TextView nameView,
                TextView totalTimeView,
                LinearLayout detailLayout,
                ImageView detailIconView,
                LinearLayout itemLayout,
                ImageView showDetailView) {
            this.nameView = nameView;
            this.totalTimeView = totalTimeView;
            this.detailLayout = detailLayout;
            this.detailIconView = detailIconView;
            this.expandIconView = showDetailView;
        }
    }
}
