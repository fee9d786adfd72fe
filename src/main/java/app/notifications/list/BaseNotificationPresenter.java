/*
 * Shared presenter logic for a notification list: it holds the rows, matches each row to a view
 * holder and styles rows by severity. Subclasses fill items in loadItems, and selectItem calls
 * back into it. createViewHolder picks a layout from the type that getItemViewType reports.
 * bindViewHolder then sets text, padding and visibility, an optional clickable arrow column, and a
 * header icon whose bitmap comes from iconCache or is loaded in the background through iconLoader.
 * The view field is cast to Fragment for its context, and model to NotificationRepository, so both
 * must be those types.
 */
package app.notifications.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.assets.ByteSource;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.content.ContextCompat;
import app.image.BitmapLoadTask;
import app.image.ImageCache;
import app.message.NotificationItem;
import app.notification.NotificationRepository;
import app.notification.NotificationSource;
import app.notification.type.ItemType;
import app.supervised.ui.NotificationView;
import app.supervised.ui.NotificationViewHolder;

import com.galdalia.security.R;

import java.util.ArrayList;
import java.util.List;

public class BaseNotificationPresenter implements ContextProvider, NotificationListPresenter {

    /**
     * Cast to Fragment in getContext and bindViewHolder, so it must be a Fragment that also
     * implements NotificationView.
     */
    public NotificationView view;
    /**
     * Every use, here and in the subclasses, casts this to NotificationRepository, so any other
     * NotificationSource throws ClassCastException.
     */
    public NotificationSource model;
    /**
     * Header icon bitmaps keyed by the drawable resource id written as a decimal string; read in
     * bindViewHolder and handed to BitmapLoadTask on a miss.
     */
    public ImageCache iconCache;
    public ByteSource iconLoader;
    /**
     * Rows in display order, indexed directly by adapter position; the subclasses replace its
     * contents with clear and addAll rather than replacing the list object.
     */
    public List<NotificationItem> items = new ArrayList<>();

    /**
     * throw null raises a NullPointerException, so every call fails unless a subclass overrides
     * this, including the call made from selectItem.
     */
    @Override
    public void loadItems() {
        // only the subclasses build a list
        throw null;
    }

    @Override
    public void selectItem( int position ) {
        // The position must be within items; the item there is passed to the repository's
        // canRemove, and then loadItems rebuilds the whole list.
        NotificationItem item = items.get(position);
        NotificationSource source = model;
        ((NotificationRepository) source).canRemove(item);
        loadItems();
    }

    @Override
    public void clearAndReload() {
        // virtual
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean isItemSelectable( int position ) {
        NotificationItem item = items.get(position);
        // Section headers and silent rows, such as the placeholder from createNoThreatItem, cannot
        // be selected; every other row can.
        if ( item.silent || item.itemType == ItemType.SECTION ) {
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public void onResume() {
        // virtual
    }

    @Override
    public void updateMenu() {
        // virtual
    }

    @Override
    public void updateEmptyState() {
        // virtual
    }

    @Override
    public void bindViewHolder( NotificationViewHolder holder, int position ) {

        // Held in a final local so the click listener created below can capture it.
        final int internalPosition = position;
        Context context = ((Fragment)view).getContext();
        NotificationItem listItem = items.get(position);
        // Header rows only get their title; FilteredSectionPresenter styles them before calling
        // this, and the early return leaves that styling in place.
        if ( holder.type == ItemType.SECTION ) {
            holder.sectionTitleView.setText( listItem.styledTitle );
            return;
        }
        // Listeners from an earlier binding of this holder are cleared, so a row without a click
        // action does not keep an old one.
        holder.subtitleView.setOnClickListener( null );
        holder.mainLayout.setOnClickListener( null );
        holder.sectionTitleView.setOnClickListener( null );

        // First pass at visibility: a null styledText hides the subtitle and a null tag hides the
        // time; the subtitle is decided again below to also cover empty text.
        holder.subtitleView.setVisibility( (listItem.styledText == null ? View.GONE : View.VISIBLE) );
        holder.timeView.setVisibility( (listItem.tag == null ? View.GONE : View.VISIBLE) );

        holder.sectionTitleView.setText( listItem.styledTitle );
        // A severity other than null, high, medium or low yields null, which leaves the title's
        // current text color unchanged.
        Integer colorResourceId = severityColor(listItem.severity);
        if ( colorResourceId != null )
            holder.sectionTitleView.setTextColor( context.getResources().getColor( colorResourceId ) );

        SpannableString message = listItem.styledText;
        int dp = 6;
        // Converts 6 dp to pixels by screen density, e.g. 12 px at density 2.0, with the result
        // truncated to int.
        int padding = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        holder.sectionTitleView.setPadding( 0, 0, 0, padding );
        // An empty string counts as no message, so the subtitle is hidden just as it is for null.
        if ( message != null && !message.toString().equals( "" )) {
            holder.subtitleView.setPadding( 0, 0, 0, padding );
            holder.subtitleView.setVisibility( View.VISIBLE );
            holder.subtitleView.setText( message );
        }
        else {
            holder.subtitleView.setVisibility( View.GONE );
        }

        boolean showInfoColumn = false;
        // Only items whose action type is 4 get the arrow column and run their action when clicked.
        if ( listItem.action.getType() == 4 ) {
            showInfoColumn = true;
        }

        if ( showInfoColumn ) {
            holder.infoContainer.setVisibility( View.VISIBLE );
            // The arrow column takes the same severity color as the title, e.g.
            // R.color.severity_high for "high".
            Integer backgroundColor = severityColor(listItem.severity);
            if ( backgroundColor != null )
                holder.infoContainer.setBackgroundColor( context.getResources().getColor( backgroundColor ));
            holder.infoIcon.setImageResource( R.drawable.ic_arrow_right );
            holder.infoIcon.setColorFilter( context.getResources().getColor( android.R.color.white ));
        }
        else {
            holder.infoContainer.setVisibility( View.GONE );
        }

        // The listener is attached when the item has a sound, text or info column, but a click
        // acts only for action type 4.
        if ( listItem.linkUri != null || listItem.text != null || showInfoColumn ) {
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    // The item is read from items at click time, at the position bound here, so it
                    // reflects the list contents when the click happens.
                    int positionClicked = internalPosition;
                    NotificationItem itemClicked = items.get(positionClicked);
                    if ( itemClicked.action.getType() == 4 ) {
                        itemClicked.action.run();
                    }
                }
            });
        }
        else {
            // No listener was attached because it was cleared above, so the row is also marked not
            // clickable.
            holder.mainLayout.setClickable( false );
        }

        holder.timeView.setText( listItem.tag );

        // A severity other than null, high, medium or low gets no header icon update.
        Integer drawableId = null;
        String level = listItem.severity;
        if ( level == null ) {
            drawableId = R.drawable.ic_no_threat;
        }
        else if ( level.compareTo("high") == 0 ) {
            drawableId = R.drawable.ic_severity_high;
        }
        else if ( level.compareTo("medium") == 0 ) {
            drawableId = R.drawable.ic_severity_medium;
        }
        else if ( level.compareTo("low") == 0 ) {
            drawableId = R.drawable.ic_info2;
        }

        if ( drawableId != null ) {
            // A cached bitmap is shown at once; on a miss BitmapLoadTask runs on the shared thread
            // pool with the cache, loader, key and target view, plus R.drawable.ic_circle_alert.
            Bitmap bitmap = iconCache.get( String.valueOf(drawableId) );
            if ( bitmap == null ) {
                BitmapLoadTask bitmapLoadTask = new BitmapLoadTask(context, iconCache, iconLoader, String.valueOf(drawableId), holder.headerIcon, R.drawable.ic_circle_alert);
                bitmapLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                holder.headerIcon.setImageBitmap(bitmap);
            }
            // The check never skips here. drawableId is non-null only for the four severities that
            // severityColor maps to a color.
            Integer colorRes = severityColor(level);
            if ( colorRes != null )
                holder.headerIcon.setColorFilter(ResourcesCompat.getColor(((ContextProvider)this).getContext().getResources(), colorRes, null));
        }
    }

    @Override
    public NotificationViewHolder createViewHolder( ViewGroup parent, int viewType ) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View contentView = null;
        // The view type comes from getItemViewType, which returns the item's itemType value. Only
        // SECTION and SIMPLE are inflated.
        if ( viewType == ItemType.SECTION.value ) {
            contentView = inflater.inflate(R.layout.notification_security_item_section, parent, false);
        }
        else if ( viewType == ItemType.SIMPLE.value ) {
            contentView = inflater.inflate( R.layout.notification_item_simple, parent, false);
        }
        // A view type other than SECTION or SIMPLE reaches the holder with a null contentView.
        return new NotificationViewHolder( contentView, viewType );
    }

    public Integer severityColor( String title ) {
        Integer color;
        // compareTo returning zero is an exact, case-sensitive match, so "High" or "HIGH" gets
        // null, while a null title maps to R.color.ok.
        if ( title == null ) {
            color = R.color.ok;
        }
        else if ( title.compareTo( "high" ) == 0 ) {
            color = R.color.severity_high;
        }
        else if ( title.compareTo( "medium" ) == 0 ) {
            color = R.color.severity_medium;
        }
        else if ( title.compareTo( "low" ) == 0 ) {
            color = R.color.severity_low;
        }
        else {
            color = null;
        }
        return color;
    }

    @Override
    public Context getContext() {
        // The same lookup bindViewHolder uses; Fragment.getContext returns null while the fragment
        // is not attached.
        return ((Fragment)view).getContext();
    }

    @Override
    public int getItemViewType( int position ) {
        NotificationItem item = items.get(position);
        // This value is what createViewHolder later receives as viewType.
        return item.itemType.value;
    }

    public NotificationItem createNoThreatItem(Context context) {
        NotificationItem item = new NotificationItem();
        String noThreatMessage = context.getString(R.string.no_threat_detected);
        // The span runs from 0 to the message length, so the whole text is colored with
        // R.color.ok.
        int start = noThreatMessage.length();
        SpannableString spannableString = new SpannableString( noThreatMessage );
        int colorId = ContextCompat.getColor( context, R.color.ok );
        spannableString.setSpan( new ForegroundColorSpan(colorId), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
        item.styledTitle = spannableString;
        // Being silent makes the row unselectable, and the SIMPLE type makes createViewHolder
        // inflate the simple layout.
        item.silent = true;
        item.itemType = ItemType.SIMPLE;
        return item;
    }
}
