/*
 * Feeds a navigation drawer list. getItemViewType sorts each NavigationItem into a header,
 * separator, member or plain item. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills the holder's views from the item. The holder turns the adapter view type
 * into its own kind number, and binding branches on that kind rather than on the view type.
 * selectedPosition is shared between binding and callers: the row at that index gets the selected
 * tints and the selected state, and clicks on item, member and support-number rows go through
 * NavigationHolder.onClick to the listener passed in.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import engine.util.EnumSupport;
import app.util.DeviceUtils;
import views.ViewInflater;

import com.sollator.activity.AdminActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.galdalia.security.R;

import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter
{
    /**
     * Index of the highlighted row. No position equals -1, so no row is drawn as selected until a
     * caller sets it.
     */
    public int selectedPosition = -1;
    public NavigationHolder.NavigationHolderListener listener;
    /**
     * The caller's list itself, not a copy; it is read again on every count, type and bind call.
     */
    public List<NavigationItem> items;
    public Context context;

    public NavigationDrawerAdapter(Context context, List<NavigationItem> items,
                                   NavigationHolder.NavigationHolderListener listener)
    {
        this.items = items;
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
        NavigationItem item = this.items.get(position);

        int type;
        // Header wins over separator, and separator wins over member, so an item with both header
        // and separator set is a header. Any itemTag other than -1 makes a member row; the
        // three-argument NavigationItem constructor sets -1, so those items become plain rows.
        if (item.header) type = NavigationHolder.TYPE_HEADER;
        else if (item.separator) type = NavigationHolder.TYPE_SEPARATOR;
        else if (item.itemTag != -1) type = NavigationHolder.TYPE_MEMBER;
        else type = NavigationHolder.TYPE_ITEM;

        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        NavigationHolder h = (NavigationHolder) holder;
        NavigationItem item = this.items.get(position);

        int iconColor = context.getResources().getColor(R.color.navigationDrawerItemNormalTintItem);
        int textColor = context.getResources().getColor(R.color.navigationDrawerItemNormalTintText);

        if (position == this.selectedPosition) {
            iconColor = context.getResources().getColor(R.color
                    .navigationDrawerItemSelectedTintItem);
            textColor = context.getResources().getColor(R.color.navigationDrawerItemSelectedTintText);
        }

        ViewGroup iconContainer = h.iconContainer;
        if (iconContainer != null) {
            // Holders are reused, so a custom icon added during an earlier bind must be removed
            // before this row's icon goes in.
            iconContainer.removeAllViews();
        }

        // The kind comes from the holder: 2 is a plain item, 3 a member, 1 the header and 5 the
        // support-number row. Kind 4, the separator, has nothing to bind.
        if (h.viewType == 2) {
            h.itemView.setSelected(position == this.selectedPosition);

            // setting text
            if (h.nameView != null) {
                h.nameView.setText(item.title);
            }

            // A positive icon resource takes priority over a custom view. iconView is made visible
            // again because a reused holder may have hidden it in the custom-view branch below.
            if (item.iconRes > 0) {
                if (h.iconView != null) {
                    h.iconView.setVisibility(View.VISIBLE);
                    h.iconView.setImageResource(item.iconRes);
                    h.iconView.setColorFilter(iconColor);
                }
            } else if (item.customView != null && h.iconContainer != null) {
                ViewGroup parent;

                item.customView.setColor(iconColor);
                // A View can have only one parent, and addView throws if the custom view is still
                // attached elsewhere, so it is detached first. The same custom view object
                // therefore moves into whichever container binds it last.
                parent = (ViewGroup) item.customView.getView().getParent();
                if (parent != null) {
                    parent.removeView(item.customView.getView());
                }
                h.iconContainer.addView(item.customView.getView());

                // The built-in icon is hidden so only the custom view shows in the icon area.
                if (h.iconView != null) {
                    h.iconView.setVisibility(View.GONE);
                }
            }
        } else if (h.viewType == 3) {
            h.itemView.setSelected(position == this.selectedPosition);

            // setting text
            if (h.nameView != null) {
                h.nameView.setText(item.title);
            }

            if (h.photoView != null) {
                // Stored image bytes are shown as an untinted oval photo on a transparent
                // background. Without bytes, the icon resource is drawn tinted with the primary
                // colour on a white oval.
                if (item.imageBytes != null) {
                    Drawable dr = DeviceUtils.bytesToDrawable(this.context, item.imageBytes);
                    h.photoView.setImageDrawable(dr);
                    // Undoes the primary-colour tint a reused holder may carry from the no-bytes
                    // branch.
                    h.photoView.clearColorFilter();
                    h.photoView.setOval(true);
                    h.photoView.setBackgroundColor(ResourcesCompat.getColor(this.context.getResources(),
                            android.R.color.transparent, null));
                } else {
                    Drawable dr = ResourcesCompat.getDrawable(this.context.getResources(), item
                            .iconRes, null);
                    h.photoView.setImageDrawable(dr);
                    h.photoView.setColorFilter(ResourcesCompat.getColor(this.context.getResources(),
                            R.color.colorPrimary, null));
                    // Lets RoundedImageView shape the background as well as the image, so the
                    // white fill below follows the oval.
                    h.photoView.mutateBackground(true);
                    h.photoView.setOval(true);
                    h.photoView.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }
            }
        } else if (h.viewType == 1) {
            // setting text
            if (h.emailView != null) {
                // The header row puts the subtitle in the email field. Its photo uses the image
                // bytes when present, else the icon resource, with no tint or shape set here.
                h.emailView.setText(item.subtitle);
            }
            if (h.nameView != null) {
                h.nameView.setText(item.title);
            }
            if (h.photoView != null) {
                if (item.imageBytes != null) {
                    Drawable dr = DeviceUtils.bytesToDrawable(this.context, item.imageBytes);
                    h.photoView.setImageDrawable(dr);
                } else {
                    h.photoView.setImageResource(item.iconRes);
                }
            }
        } else if (h.viewType == 5) {
            h.itemView.setSelected(position == this.selectedPosition);

            // setting text
            if (h.nameView != null) {
                // The support-number row's text is cleared rather than set from the item.
                h.nameView.setText(null);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Stays null for a view type that none of the branches handle.
        RecyclerView.ViewHolder holder = null;

        if (viewType == NavigationHolder.TYPE_ITEM) {
            final View itemView = ViewInflater.inflate(parent, R.layout.item_navigation_drawer,
                    parent, false);
            holder = new NavigationHolder(itemView, viewType, this.listener);
        } else if (viewType == NavigationHolder.TYPE_HEADER) {
            final View itemView = ViewInflater.inflate(parent, R.layout
                    .item_navigation_drawer_header, parent, false);
            holder = new NavigationHolder(itemView, viewType, this.listener);
        } else if (viewType == NavigationHolder.TYPE_MEMBER) {
            final View itemView = ViewInflater.inflate(parent, R.layout
                    .item_navigation_drawer_member, parent, false);
            holder = new NavigationHolder(itemView, viewType, this.listener);
        } else if (viewType == NavigationHolder.TYPE_SEPARATOR) {
            final View itemView = ViewInflater.inflate(parent, R.layout
                    .item_navigation_drawer_separator, parent, false);
            holder = new NavigationHolder(itemView, viewType, this.listener);
        } else if (viewType == NavigationHolder.TYPE_SUPPORT_NUMBER) {
            final View itemView = ViewInflater.inflate(parent, R.layout
                    .item_navigation_drawer_center_aligned_item, parent, false);
            holder = new NavigationHolder(itemView, viewType, this.listener);
        }

        return holder;
    }

    /**
     * Scans in list order and returns the index of the first item whose non-zero itemId matches
     * type under EnumSupport.matches; items with itemId 0 are skipped. When nothing matches, the
     * result is 0, the same as a match on the first row.
     */
    public int findPositionOf(int type)
    {
        int position = 0;
        boolean finished = false;

        // The finished flag ends the loop at the first match, so later matches never replace it.
        for (int i = 0; i < this.items.size() && !finished; i++) {
            if (this.items.get(i).itemId != 0) {
                if (EnumSupport.matches(this.items.get(i).itemId, type)) {
                    finished = true;
                    position = i;
                }
            }
        }

        return position;
    }

    public static class NavigationHolder extends RecyclerView.ViewHolder implements View
            .OnClickListener
    {
        /**
         * Adapter view types. The constructor maps each one to the separate kind stored in
         * viewType, for example TYPE_ITEM 1 becomes kind 2.
         */
        public static final int TYPE_ITEM = 1;
        public static final int TYPE_HEADER = 0;
        public static final int TYPE_MEMBER = 2;
        public static final int TYPE_SEPARATOR = 3;
        public static final int TYPE_SUPPORT_NUMBER = 4;
        // bound kind: 1 header, 2 item, 3 member, 4 separator, 5 support number
        public int viewType;
        public TextView nameView;
        public ImageView iconView;
        public ConstraintLayout iconContainer;
        public TextView emailView;
        public NavigationHolder.NavigationHolderListener holderListener;
        public RoundedImageView photoView;

        /**
         * Looks up only the child views its layout uses and leaves the others null, which is why
         * binding null-checks them. Click handling is set up for item, member and support-number
         * rows only, so onClick never runs for header or separator rows. An unknown view type
         * leaves viewType at 0, which no bind branch handles.
         */
        public NavigationHolder(View itemView, int viewType, NavigationHolder
                .NavigationHolderListener listener)
        {
            super(itemView);
            if (viewType == TYPE_ITEM) {
                this.viewType = 2;
                this.nameView = itemView.findViewById(R.id.item_navigation_drawer_name_tv);
                this.iconView = itemView.findViewById(R.id.item_navigation_drawer_icon_iv);
                this.iconContainer = itemView.findViewById(R.id.item_navigation_drawer_icon_cl);
                this.emailView = null;

                itemView.setOnClickListener(this);
                this.holderListener = listener;
            } else if (viewType == TYPE_MEMBER) {
                this.viewType = 3;
                this.nameView = itemView.findViewById(R.id.item_navigation_drawer_member_name_tv);
                this.photoView = itemView.findViewById(R.id.item_navigation_drawer_member_photo_iv);
                this.emailView = null;

                itemView.setOnClickListener(this);
                this.holderListener = listener;
            } else if (viewType == TYPE_HEADER) {
                this.viewType = 1;
                this.nameView = itemView.findViewById(R.id.item_navigation_drawer_header_name_tv);
                this.emailView = itemView.findViewById(R.id.item_navigation_drawer_header_email_tv);
                this.photoView = itemView.findViewById(R.id.item_navigation_drawer_header_image_riv);
            } else if (viewType == TYPE_SEPARATOR) {
                this.viewType = 4;
            } else if (viewType == TYPE_SUPPORT_NUMBER) {
                this.viewType = 5;
                this.nameView =
                        itemView.findViewById(R.id.item_navigation_drawer_support_number_name_tv);
                this.emailView = null;

                itemView.setOnClickListener(this);
                this.holderListener = listener;
            }
        }

        /**
         * The stored listener is cast to AdminActivity.AdminDrawerListener, so the listener given
         * to the adapter must be one or a click throws ClassCastException. The clicked row view is
         * passed on as is.
         */
        @Override
        public void onClick(View v)
        {
            ((AdminActivity.AdminDrawerListener) this.holderListener).onSelectItem(v);
        }

        /**
         * Declares no methods; it only types the listener that onClick casts to the concrete
         * drawer listener.
         */
        public interface NavigationHolderListener
        {
        }
    }
}
