/*
 * Shows IconItem entries in a RecyclerView as child_vertical_item rows with a round icon and a
 * title. Items carrying icon bytes show that image as a drawable, and the others show their
 * resource icon tinted with the primary color on white. Clicking the icon or the title hands the
 * holder's bound position to the listener, which must be an AdminActivity, to select a device from
 * its drawer.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollator.activity.AdminActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.galdalia.security.R;

import java.util.List;

import app.util.DeviceUtils;
import androidx.core.content.res.ResourcesCompat;
import views.ViewInflater;

public class IconListAdapter extends RecyclerView.Adapter {

    public List<IconItem> items;

    /**
     * Read only in onCreateViewHolder, so it must be set before rows are created; holders made
     * earlier keep the listener they were given.
     */
    public IconViewHolder.IconClickListener listener;

    public Context context;

    public IconListAdapter(Context context, List<IconItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IconViewHolder viewHolder = (IconViewHolder) holder;

        // Both branches set the oval shape and either clear or set the color filter, because a
        // recycled holder may carry the tint of the other branch.
        if(items.get(position).iconBytes != null) {
            // Display profile photo
            Drawable d = DeviceUtils.bytesToDrawable(context, items.get(position).iconBytes);
            viewHolder.iconView.setImageDrawable(d);
            viewHolder.iconView.clearColorFilter();
            viewHolder.iconView.setOval(true);
        } else {
            // Display stock profile icon
            viewHolder.iconView.setImageResource(items.get(position).iconResId);

            // Set the child icon with the right color
            int color = ResourcesCompat.getColor(context.getResources(), R.color.colorPrimary, null);
            viewHolder.iconView.setColorFilter(color);
            viewHolder.iconView.mutateBackground(true);
            viewHolder.iconView.setOval(true);

            int colorBg = ResourcesCompat.getColor(context.getResources(), android.R.color.white, null);
            viewHolder.iconView.setBackgroundColor(colorBg);

        }
        // Set the child name
        viewHolder.labelView.setText(items.get(position).title);
        // Stored so that onClick, which has no position argument, knows which item was tapped; it
        // is refreshed on every bind.
        viewHolder.position = position;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout view = (LinearLayout)
                ViewInflater.inflate(parent,
                        R.layout.child_vertical_item, parent, false);
        IconViewHolder viewHolder = new IconViewHolder(view, listener);
        return viewHolder;
    }

    public static class IconViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public RoundedImageView iconView;
        public TextView labelView;
        public IconClickListener listener;
        public int position;

        /**
         * Callback interface to notify outer class when an item in the list has
         * been clicked.
         */
        public interface IconClickListener {
            void onChildClicked(long deviceId);
        }

        /**
         * Both the icon and the label route their clicks to this holder's onClick.
         */
        public IconViewHolder(LinearLayout view, IconClickListener listener) {
            super(view);
            iconView = (RoundedImageView) view.findViewById(R.id.child_vertical_item_image);
            labelView = (TextView) view.findViewById(R.id.child_vertical_item_textview);

            iconView.setOnClickListener(this);
            labelView.setOnClickListener(this);

            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // A null listener makes clicks do nothing.
            if(listener != null) {
                // Offsets this position by findItemPosition(2) to index the activity's drawer items.
                // For example, if that returns 3, position 1 selects drawer item 4. The listener
                // must be an AdminActivity.
                int newPosition = position + ((AdminActivity) listener).findItemPosition(2);
                ((AdminActivity) listener).selectDevice((((AdminActivity) listener).drawerAdapter.items.get(newPosition)).itemTag, true);
            }
        }
    }

}
