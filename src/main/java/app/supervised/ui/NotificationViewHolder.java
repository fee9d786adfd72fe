/*
 * Holds the views of one notification list row. The constructor binds them according to the view
 * type. A section row binds only its title. Every other row binds the title, subtitle, info area,
 * main layout, time and header icon, and makes the header icon oval. Fields for views a row does
 * not use stay null.
 */
package app.supervised.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.galdalia.security.R;

import app.notification.type.ItemType;

public class NotificationViewHolder extends RecyclerView.ViewHolder {
    public TextView sectionTitleView;
    public TextView subtitleView;
    public RoundedImageView headerIcon;
    public TextView timeView;
    /**
     * Defaults to SIMPLE, so any non-section type keeps SIMPLE, even a value other than SIMPLE's.
     */
    public ItemType type = ItemType.SIMPLE;
    public LinearLayout infoContainer;
    public ImageView infoIcon;
    public LinearLayout mainLayout;

    public NotificationViewHolder(View rootView, int type) {
        super(rootView);
        ItemType section = ItemType.SECTION;
        // The integer view type is compared with the enum's value field.
        if (type == section.value) {
            this.sectionTitleView = rootView.findViewById(R.id.notification_item_section_tv);
            this.type = section;
        } else {
            this.sectionTitleView = rootView.findViewById(R.id.notification_item_simple_title_tv);
            this.subtitleView = rootView.findViewById(R.id.notification_item_simple_subtitle_tv);
            this.infoContainer = rootView.findViewById(R.id.notification_item_simple_info_container_ll);
            this.infoIcon = rootView.findViewById(R.id.notification_item_simple_info_iv);
            this.mainLayout = rootView.findViewById(R.id.notification_item_simple_main_layout);
            this.timeView = rootView.findViewById(R.id.notification_item_simple_notification_time_tv);
            this.headerIcon = rootView.findViewById(R.id.notification_item_simple_header_iv);
            // Only non-section rows have a header icon, so this runs only in this branch.
            headerIcon.setOval(true);
            if (type == ItemType.SIMPLE.value) {
                this.type = ItemType.SIMPLE;
            }
        }
    }
}
