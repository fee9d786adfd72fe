/*
 * Shows contacts in a RecyclerView, one contact_list_item row each, with a name, a labelled number
 * and a round icon. Icons are looked up in the shared ImageCache by the contact's photo path, or
 * by a fixed key for the default icon. A cache miss starts a BitmapLoadTask on the thread pool and
 * gives it the cache, the key, the target view and the default resource id.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.galdalia.security.R;

import java.util.ArrayList;
import java.util.List;

import app.assets.ByteLoader;
import app.image.BitmapLoadTask;
import app.image.ImageCache;
import androidx.core.content.res.ResourcesCompat;
import views.ViewInflater;

public class ContactListAdapter extends RecyclerView.Adapter {

    /**
     * The adapter's own list. The constructor copies the caller's entries into it, so later adds
     * or removes on the caller's list do not change what is shown.
     */
    public List<ContactEntry> contacts = new ArrayList<>();
    public ImageCache iconCache;

    /** Default image to be displayed */
    public int defaultIconResId = R.drawable.ic_profile;

    /** Default image cache key */
    public final String defaultIconKey = String.valueOf(R.drawable.ic_profile);

    /** The context used to resolve drawables and bitmaps. */
    public Context context;


    public ContactListAdapter(Context context, ImageCache iconCache, List<ContactEntry> contacts) {
        this.iconCache = iconCache;
        this.context = context;
        this.contacts.addAll(contacts);
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewInflater
                .inflate(parent, R.layout.contact_list_item, parent, false);
        ContactViewHolder viewHolder = new ContactViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder viewHolder = (ContactViewHolder) holder;
        ContactEntry contact = contacts.get(position);

        viewHolder.nameView.setText(contact.name);

        // A null number shows "-". Otherwise it shows label and number, for example "Home: 12345",
        // or only the number when there is no label.
        if (contact.number == null) {
            viewHolder.numberView.setText("-");
        } else {
            String labeledContact = contact.typeLabel == null
                    ? contact.number
                    : contact.typeLabel + ": " + contact.number;
            viewHolder.numberView.setText(labeledContact);
        }

        // Set the image to be displayed
        final String iconKey = contacts.get(position).hasPhoto
                ? contacts.get(position).photoPath
                : defaultIconKey;

        // Try to grab it from the memory cache
        Bitmap photo = iconCache.get(iconKey);
        // Applied on every bind because holders are recycled. The default icon is tinted with the
        // accent color, and a real photo has any tint from a previous bind cleared.
        viewHolder.icon.setOval(true);
        if(!contacts.get(position).hasPhoto) {
            viewHolder.icon.setColorFilter(ResourcesCompat.getColor(context.getResources(), R.color.colorAccent, null));
        } else {
            viewHolder.icon.clearColorFilter();
        }

        // On a miss nothing is set on the view here; the image is left to the BitmapLoadTask
        // started below.
        if (photo != null) {
            viewHolder.icon.setImageBitmap(photo);
        } else {
            // Load the image in the background
            RoundedImageView imageView = viewHolder.icon;
            ByteLoader loader = new ByteLoader(0);
            BitmapLoadTask task = new BitmapLoadTask(this.context,
                    this.iconCache, loader, iconKey, imageView, this.defaultIconResId);

            // THREAD_POOL_EXECUTOR lets several rows load in parallel instead of queueing on the
            // serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Holds the three child views of a row, looked up once when the row is inflated.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        public RoundedImageView icon;
        public TextView nameView;
        public TextView numberView;

        public ContactViewHolder(View view) {
            super(view);
            icon = (RoundedImageView) view.findViewById(R.id.contact_list_item_icon);
            nameView = (TextView) view.findViewById(R.id.contact_list_item_name);
            numberView = (TextView) view.findViewById(R.id.contact_list_item_number);
        }
    }
}
