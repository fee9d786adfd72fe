/*
 * Lists browsing history entries with a title line, time, domain, favicon and a lock marker for
 * blocked visits. For blocked entries, a bold blocked label takes the place of the page title
 * before the URL. Blocked rows also get a light warning background and a tinted lock icon. Row
 * views are recycled through a holder in the plain tag, and every bind resets both the blocked and
 * the unblocked look so that a reused row shows no leftover state.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.galdalia.security.R;

import java.util.List;

public class WebActivityAdapter extends ArrayAdapter<WebActivityItem> {

    public WebActivityAdapter(Context cx, int r, List<WebActivityItem> objects) {
        super(cx, r, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WebActivityItem item = getItem(position);

        WebActivityViewHolder holder = null;
        if (convertView == null) {
            // The row is inflated only when nothing can be reused. Its six views are looked up
            // once and kept in the holder.
            convertView =
                    LayoutInflater.from(this.getContext())
                            .inflate(R.layout.web_activity_list_item, null);

            LinearLayout layout =
                    (LinearLayout) convertView.findViewById(R.id.web_activity_list_general_ll);

            TextView titleView = (TextView) convertView.findViewById(R.id.web_activity_list_item_title);
            TextView timeView = (TextView) convertView.findViewById(R.id.web_activity_list_item_time);
            TextView domainView =
                    (TextView) convertView.findViewById(R.id.web_activity_list_item_domain);
            ImageView faviconView =
                    (ImageView) convertView.findViewById(R.id.web_activity_list_item_favicon);
            ImageView lockView = (ImageView) convertView.findViewById(R.id.web_activity_list_item_lock);

            holder =
                    new WebActivityViewHolder(
                            layout, titleView, timeView, domainView, faviconView, lockView);
            convertView.setTag(holder);
        }

        Object tag = convertView.getTag();
        if (tag instanceof WebActivityViewHolder) holder = (WebActivityViewHolder) tag;

        if (item != null && holder != null) {
            if (holder.titleView != null) {
                // title must be non-null. With a non-empty title, an unblocked row shows the
                // title, a dash and the URL. A blocked row shows only the blocked label and the
                // URL, so the title is dropped.
                if (!item.title.equalsIgnoreCase("")) {
                    if (item.blocked) {
                        String blocked = getContext().getString(R.string.access_blocked);
                        SpannableString spannableString =
                                new SpannableString(blocked + " - " + item.url);
                        // Bold covers only the label's characters. If the string resource were
                        // "Blocked" and the URL a.com, the text would be "Blocked - a.com" with
                        // indices 0 to 7 in bold.
                        spannableString.setSpan(
                                new StyleSpan(Typeface.BOLD),
                                0,
                                blocked.length(),
                                0);
                        holder.titleView.setText(spannableString);
                    } else holder.titleView.setText(item.title + " - " + item.url);
                } else if (item.blocked) {
                    String blocked = getContext().getString(R.string.access_blocked);
                    SpannableString spannableString =
                            new SpannableString(blocked + " - " + item.url);
                    spannableString.setSpan(
                            new StyleSpan(Typeface.BOLD),
                            0,
                            blocked.length(),
                            0);
                    holder.titleView.setText(spannableString);
                } else holder.titleView.setText(item.url);
            }
            if (holder.timeView != null) {
                holder.timeView.setText(item.time);
            }
            if (holder.domainView != null) {
                holder.domainView.setText(item.domain);
            }
            if (holder.faviconView != null) {
                holder.faviconView.setImageDrawable(item.icon);
            }
            // layout and lockView are used without null checks, so the row layout must define both
            // ids.
            if (item.blocked) {
                // Both branches set the background and the lock visibility because a recycled row
                // may come from the other state. The unblocked branch leaves the hidden lock's
                // color filter as it was.
                holder.layout.setBackgroundColor(
                        ContextCompat.getColor(getContext(), R.color.warningLight));
                holder.lockView.setVisibility(View.VISIBLE);
                holder.lockView.setColorFilter(
                        ResourcesCompat.getColor(getContext().getResources(), R.color.warning, null));
            } else {
                holder.layout.setBackgroundColor(Color.WHITE);
                holder.lockView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Keeps the row's container and five child views so that rebinding touches them directly.
     */
    public static class WebActivityViewHolder {
        public final TextView titleView;
        public final TextView timeView;
        public final TextView domainView;
        public final ImageView faviconView;
        public final ImageView lockView;
        public final LinearLayout layout;

        public WebActivityViewHolder(
                LinearLayout layout,
                TextView titleView,
                TextView timeView,
                TextView domainView,
                ImageView faviconView,
                ImageView lockView) {

            this.layout = layout;
            this.titleView = titleView;
            this.timeView = timeView;
            this.domainView = domainView;
            this.faviconView = faviconView;
            this.lockView = lockView;
        }
    }
}
