/*
 * Presents one filtered section: a header showing title, then the repository's items for
 * filterKey, with each item's text shown as its title. loadItems builds the new list and a
 * combined severity off the list, then swaps both in on the UI thread. That summary level colors
 * the header when it is bound. hasItems, set while loading, drives the fragment's delete menu in
 * updateMenu, and the view field must be a SupervisedNotificationFragment.
 */
package app.notifications.list;

import android.app.Activity;
import android.text.SpannableString;
import android.view.View;

import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;
import app.message.NotificationItem;
import app.notification.NotificationRepository;
import app.notification.NotificationSource;
import app.notification.type.ItemType;
import app.supervised.ui.NotificationViewHolder;
import app.supervised.ui.SupervisedNotificationFragment;

import com.google.firebase.messaging.AppHelpers;

import java.util.ArrayList;
import java.util.List;

public class FilteredSectionPresenter extends BaseNotificationPresenter {

    /**
     * Severity combined across the loaded items; it stays null when there are none, which gives
     * the header R.color.ok.
     */
    public String summaryLevel;
    public String filterKey = null;
    public String title = null;
    public boolean hasItems = false;

    public FilteredSectionPresenter( String filterKey, String title ) {
        this.filterKey = filterKey;
        this.title = title;
    }

    @Override
    public void updateEmptyState() {
        // The header is always item 0, so more than one entry means at least one notification, and
        // a header alone shows the empty view.
        if (items.size() > 1) {
            ((SupervisedNotificationFragment)view).emptyView.setVisibility(View.GONE);
            ((SupervisedNotificationFragment)view).recyclerView.setVisibility(View.VISIBLE);
        } else {
            ((SupervisedNotificationFragment)view).emptyView.setVisibility(View.VISIBLE);
            ((SupervisedNotificationFragment)view).recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindViewHolder( NotificationViewHolder holder, int position ) {
        // The header colors are set before super, whose SECTION branch only sets the text and
        // returns, so these colors remain.
        if ( holder.type == ItemType.SECTION ) {
            Integer backgroundColor = severityColor( summaryLevel );
            if ( backgroundColor != null )
                holder.sectionTitleView.setBackgroundResource( backgroundColor );
            holder.sectionTitleView.setTextColor( ContextCompat.getColor( getContext(), android.R.color.white ));
        }
        super.bindViewHolder( holder, position );
    }

    @Override
    public void loadItems() {

        final List<NotificationItem> newItems = new ArrayList<>();

        NotificationSource source = model;
        // This local list shadows the items field, which is why the runnable below names
        // FilteredSectionPresenter.this.items.
        List<NotificationItem> items = ((NotificationRepository) source).getNotificationsForType( filterKey );
        // True only when the first returned item is not silent; an empty list gives false.
        hasItems = ( !items.isEmpty() && !items.get(0).silent );
        NotificationItem sectionItem = new NotificationItem();
        sectionItem.styledTitle = new SpannableString( title );
        sectionItem.silent = true;
        sectionItem.itemType = ItemType.SECTION;
        newItems.add( sectionItem );
        String level = null;
        for ( NotificationItem item : items ) {
            // The first item seeds the level, and each later severity is combined with the running
            // value.
            level = level == null ? item.severity : AppHelpers.moreSevere( level, item.severity );
            // Moving the text into the title and nulling the text makes bindViewHolder hide the
            // subtitle for these rows.
            item.styledTitle = item.styledText;
            item.styledText = null;
            newItems.add( item );
        }
        final String newSummaryLevel = level;
        Runnable updateList = new Runnable() {
            @Override
            public void run() {
                // Set before notifyDataSetChanged so that rebinding the header uses the new level.
                summaryLevel = newSummaryLevel;
                FilteredSectionPresenter.this.items.clear();
                FilteredSectionPresenter.this.items.addAll( newItems );
                ((SupervisedNotificationFragment)view).adapter.notifyDataSetChanged();
                updateMenu();
            }
        };
        Fragment fragment = (SupervisedNotificationFragment)view;
        // If the fragment is not added or has no activity, the update is dropped and items keeps
        // its old contents.
        if ( fragment.isAdded() ) {
            Activity activity = fragment.getActivity();
            if ( activity != null ) {
                activity.runOnUiThread( updateList );
            }
        }
    }

    @Override
    public void updateMenu() {
        // With items, filterType becomes 1 and the delete menu is refreshed; without, it becomes 3
        // and the delete item, if it exists, is hidden.
        if ( hasItems ) {
            ((SupervisedNotificationFragment)view).filterType = 1;
            ((SupervisedNotificationFragment)view).updateDeleteMenu();
        }
        else {
            ((SupervisedNotificationFragment)view).filterType = 3;
            if ( ((SupervisedNotificationFragment)view).deleteMenuItem != null )
                ((SupervisedNotificationFragment)view).deleteMenuItem.setVisible( false );
        }
    }

    @Override
    public void clearAndReload() {
        // Passes filterKey to the repository's isBlocked, then rebuilds the section.
        NotificationSource source = model;
        ((NotificationRepository) source).isBlocked(filterKey);
        loadItems();
    }
}
