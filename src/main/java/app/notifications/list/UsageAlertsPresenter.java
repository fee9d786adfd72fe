/*
 * Lists usage alerts for data and roaming under one header, and on resume marks those
 * notifications as read in the database. loadItems replaces items directly on the calling thread
 * without notifying an adapter, and when nothing matches, only the header remains. onResume runs a
 * raw update on the Notification table through DataStore, opening and closing the database around
 * it.
 */
package app.notifications.list;

import android.content.ContentValues;
import android.content.Context;

import androidx.fragment.app.Fragment;

import app.db.DataStore;
import app.message.NotificationItem;
import app.notification.NotificationRepository;
import app.notification.NotificationSource;
import app.text.TextFormatter;

import com.google.firebase.messaging.AppHelpers;
import com.galdalia.security.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class UsageAlertsPresenter extends BaseNotificationPresenter {

    @Override
    public void loadItems() {

        final List<NotificationItem> newItems = new ArrayList<>();
        Context context = ((Fragment)view).getContext();

        // Usage
        NotificationItem sectionItem = AppHelpers.newSectionHeader( context, R.string.usage_alerts );
        newItems.add( sectionItem );
        NotificationSource source = model;
        List<String> categories = new ArrayList<>();
        categories.add( "Usage:Data" );
        categories.add( "Usage:Roaming" );
        List<NotificationItem> items = ((NotificationRepository) source).getNotificationsForCategories( categories );
        // No placeholder row is added when the repository returns nothing.
        newItems.addAll( items );
        this.items.clear();
        this.items.addAll( newItems );
    }

    @Override
    public void onResume() {

        List<String> categories = new ArrayList<>();
        categories.add( "Usage:Data" );
        categories.add( "Usage:Roaming" );

        NotificationSource source = model;
        // The repository's context is used here rather than the fragment's.
        Context context = ((NotificationRepository) source).context;
        AtomicInteger openCount = DataStore.openCount;
        ContentValues values = new ContentValues();
        values.put( "Read", 1 );
        // quoted, comma separated list of the categories for the IN clause
        String categoryList;
        if ( categories.size() > 0 ) {
            categoryList = "";
            int next;
            // For Data and Roaming: index 0 has next 1 < 2 and appends 'Usage:Data' with a comma,
            // then index 1 has next 2 and appends 'Usage:Roaming' without one, giving
            // 'Usage:Data','Usage:Roaming'.
            for ( int index = 0; index < categories.size(); index = next ) {
                next = index + 1;
                categoryList = next < categories.size()
                        ? TextFormatter.concat( TextFormatter.newBuilder( categoryList ), "'", categories.get( index ), "'," )
                        : TextFormatter.concat( TextFormatter.newBuilder( categoryList ), "'", categories.get( index ), "'" );
            }
        }
        else {
            categoryList = null;
        }
        // Only rows not yet deleted and in these categories get Read = 1; the category values are
        // written into the string, so no selection arguments are passed.
        String selection = "DeletionTime IS NULL AND Category IN(" + categoryList + ") ";
        // The update below needs this open database, and the database is closed right after it.
        DataStore.openDatabase( context );
        DataStore.database.update( "Notification", values, selection, null );
        DataStore.closeDatabase();
    }
}
