/*
 * Binds NotificationItem rows. getItemViewType hands the item's itemType value to
 * onCreateViewHolder, which inflates the SIMPLE, IMAGE or SECTION layout and builds a
 * NotificationHolder that records its own ItemType. Section rows get only a title; other rows get
 * a title, an optional subtitle, an info icon, time text, a device photo and, for holders of type
 * SIMPLE, a click listener. Photos come from the shared ImageCache keyed by device id, and a
 * BitmapLoadTask is started on the thread pool when the cache has none.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.assets.ByteSource;
import app.image.BitmapLoadTask;
import app.image.ImageCache;
import app.message.NotificationItem;
import app.notification.type.ItemType;
import views.ViewInflater;

import com.makeramen.roundedimageview.RoundedImageView;
import com.galdalia.security.R;

import java.util.List;

/**
 * Notification list adapter. The view type is the item's itemType value, and the SIMPLE, IMAGE and
 * SECTION values each get their own layout.
 */
public class NotificationAdapter extends RecyclerView.Adapter
{
    public int lastPosition = -1;
    public Context context;
    public ImageCache imageLoader;
    public List<NotificationItem> items;
    /**
     * Passed to every BitmapLoadTask along with the cache and the device-id key.
     */
    public ByteSource itemCallback;

    public NotificationListener listener;
    public int lastId = -1;

    public NotificationAdapter(Context context, ByteSource itemCallback, ImageCache
            imageLoader,
                               List<NotificationItem> items, NotificationListener listener)
    {
        this.context = context;
        this.imageLoader = imageLoader;
        this.items = items;
        this.itemCallback = itemCallback;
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
        NotificationItem item = this.items.get(position);
        // A null itemType throws here.
        return item.itemType.value;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        NotificationHolder h = (NotificationHolder) holder;
        NotificationItem item = this.items.get(position);

        // Branching is on the holder's type, not the item's. An IMAGE row takes the non-section
        // path and, since its holder keeps the default SIMPLE type, it also gets the SIMPLE click
        // handling.
        if (h.type == ItemType.SECTION) {
            h.titleView.setText(item.styledTitle);
        }
        else {
            h.titleView.setText(item.styledTitle);
            SpannableString textContent = item.styledText;

            // 6dp is turned into whole pixels for the bottom padding of the title and subtitle. At
            // a density of 2.0 this gives 12px, and at 1.5 it gives 9px, with any fraction dropped
            // by the int cast.
            DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
            float dp = 6f;
            float fpixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
            int pixels = (int) fpixels;

            h.titleView.setPadding(0, 0, 0, pixels);

            ItemType upperType = null;
            if (position + 1 < this.items.size()) {
                upperType = this.items.get(position + 1).itemType;
            }

            // A null styledText hides the subtitle. Otherwise the subtitle is made visible again,
            // since a reused holder may have hidden it.
            if (textContent == null) {
                h.subtitleView.setVisibility(View.GONE);
            }
            else {
                h.subtitleView.setPadding(0, 0, 0, pixels);
                h.subtitleView.setVisibility(View.VISIBLE);
                h.subtitleView.setText(textContent);
            }

            // The info icon shows only when the item has plain text.
            boolean clickable = item.text != null;

            h.infoIcon.setVisibility(clickable ? View.VISIBLE : View.GONE);
            h.timeView.setText(item.tag);

            String imageTag = String.valueOf(item.deviceId);
            // Bitmaps are cached under the device id as a string, so all items of one device share
            // one image.
            Bitmap bmp = this.imageLoader.get(imageTag);
            if (bmp == null) {
                BitmapLoadTask imageLoadTask = new BitmapLoadTask(
                    this.context,
                    this.imageLoader,
                    this.itemCallback,
                    imageTag,
                    h.headerImage,
                    R.drawable.ic_profile);

                // Runs on the shared thread pool, so several rows' images can load at once instead
                // of queuing on AsyncTask's serial executor.
                imageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                h.headerImage.setImageBitmap(bmp);
            }

            // init clickable layouts
            h.subtitleView.setOnClickListener(null);
            h.mainLayout.setOnClickListener(null);
            h.titleView.setOnClickListener(null);

            // init click of simple notification
            if (h.type == ItemType.SIMPLE) {
                // listen only when the notification has a link or a text
                boolean canClick = !(item.linkUri == null && item.text == null);
                if (canClick) {
                    // Each bind creates a new listener holding this item, so a reused row reports
                    // the item it currently shows.
                    h.mainLayout.setOnClickListener(new NotificationClickListener(this, item));
                } else {
                    // setOnClickListener(null) above still leaves the layout clickable. Clicking
                    // is therefore switched off explicitly for rows with neither link nor text.
                    h.mainLayout.setClickable(false);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // A view type other than the three handled leaves holder null.
        NotificationHolder holder = null;
        if (viewType == ItemType.SIMPLE.value) {
            View itemView = ViewInflater.inflate(parent, R.layout.notification_item_simple,
                    parent, false);
            holder = new NotificationHolder(itemView, ItemType.SIMPLE.value);
        }
        else if (viewType == ItemType.IMAGE.value) {
            View itemView = ViewInflater.inflate(parent, R.layout.notification_item_image, parent, false);
            holder = new NotificationHolder(itemView, ItemType.IMAGE.value);
        }
        else if (viewType == ItemType.SECTION.value) {
            View itemView = ViewInflater.inflate(parent, R.layout.notification_item_section,
                    parent, false);
            holder = new NotificationHolder(itemView, ItemType.SECTION.value);
        }

        return holder;
    }

    public interface NotificationListener
    {
    }

    /**
     * An inner class, so each holder is tied to its adapter instance. Section holders fill only
     * titleView and leave all other views null; onBindViewHolder touches those views only for
     * non-section types.
     */
    public class NotificationHolder extends RecyclerView.ViewHolder
    {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView infoIcon;
        public LinearLayout mainLayout;
        public TextView timeView;
        public RoundedImageView headerImage;
        /**
         * Stays SIMPLE for both the SIMPLE and IMAGE view types; only SECTION changes it.
         */
        public ItemType type = ItemType.SIMPLE;

        public NotificationHolder(final View itemView, final int viewType)
        {
            super(itemView);
            if (viewType == ItemType.SECTION.value) {
                this.titleView = itemView.findViewById(R.id.notification_item_section_tv);

                this.type = ItemType.SECTION;
            } else {
                this.titleView = itemView.findViewById(R.id.notification_item_simple_title_tv);
                this.subtitleView = itemView.findViewById(R.id.notification_item_simple_subtitle_tv);
                this.infoIcon = itemView.findViewById(R.id.notification_item_simple_info_iv);
                this.mainLayout = itemView.findViewById(R.id.notification_item_simple_main_layout);
                this.timeView = itemView.findViewById(R.id.notification_item_simple_notification_time_tv);
                this.headerImage = itemView.findViewById(R.id.notification_item_simple_header_iv);
                // Every non-section row shows its device photo as an oval.
                this.headerImage.setOval(true);

                if (viewType == ItemType.SIMPLE.value) {
                    this.type = ItemType.SIMPLE;
                }
            }
        }
    }
}
