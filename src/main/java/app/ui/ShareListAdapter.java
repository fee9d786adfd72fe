/*
 * Shows share choices, one row per ShareOption added to the adapter, each with a label and an icon
 * resource. Rows are recycled through a holder kept in the view's plain tag. There is one row
 * type, and every row is enabled.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galdalia.security.R;

public class ShareListAdapter extends ArrayAdapter<ShareListAdapter.ShareOption> {

    public ShareListAdapter(Context cx, int r) {
        super(cx, r);
    }

    /**
     * iconRes is a drawable resource id. It is resolved through ContextCompat on every bind.
     */
    public static class ShareOption {
        public int iconRes;
        public String label;

        public ShareOption(int iconResId, String label) {
            this.iconRes = iconResId;
            this.label = label;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * There is one row type, so any recycled view fits any option.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShareListAdapter.ShareOption item = getItem(position);
        ShareViewHolder holder = null;
        if (convertView == null) {
            convertView =
                    LayoutInflater.from(this.getContext())
                            .inflate(R.layout.dialog_share_list_item, null);
            // The row is made non-focusable so that the list row itself takes clicks.
            convertView.setFocusable(false);
            TextView labelView = convertView.findViewById(R.id.dialog_share_list_item_tv);
            ImageView iconView = convertView.findViewById(R.id.dialog_share_list_item_icon);

            holder = new ShareViewHolder(labelView, iconView);
            convertView.setTag(holder);
        }

        Object tag = convertView.getTag();
        if (tag instanceof ShareViewHolder) {
            holder = (ShareViewHolder) tag;
        }

        // The icon is set only inside the titleView check, so a layout without the label view also
        // leaves the icon unbound. iconRes must be a valid drawable id, or getDrawable throws
        // Resources.NotFoundException.
        if (item != null && holder != null) {
            if (holder.titleView != null) {
                holder.titleView.setText(item.label);
                holder.iconView.setImageDrawable(
                        ContextCompat.getDrawable(
                                this.getContext(), item.iconRes));
            }
        }

        return convertView;
    }

    /**
     * Caches the label and icon views found when the row was inflated.
     */
    public static class ShareViewHolder {
        public final TextView titleView;
        public final ImageView iconView;

        public ShareViewHolder(TextView titleView, ImageView iconView) {
            this.titleView = titleView;
            this.iconView = iconView;
        }
    }
}
