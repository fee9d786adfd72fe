/*
 * Builds a fixed overview of five sections, Networks, Apps, Configurations, Device and Usage. Each
 * is a header from AppHelpers.newSectionHeader followed by the repository's items for that
 * section's categories. An empty section gets one silent placeholder row so the header never
 * stands alone; the one for Usage says no alerts rather than no threat. The list is assembled on
 * the calling thread, then swapped into items on the UI thread, and the fragment's adapter is
 * notified.
 */
package app.notifications.list;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import androidx.fragment.app.Fragment;

import androidx.core.content.ContextCompat;
import app.message.NotificationItem;
import app.notification.NotificationRepository;
import app.notification.NotificationSource;
import app.notification.type.ItemType;
import app.supervised.ui.SupervisedNotificationFragment;

import com.google.firebase.messaging.AppHelpers;
import com.galdalia.security.R;

import java.util.ArrayList;
import java.util.List;

public class SecurityOverviewPresenter extends BaseNotificationPresenter {

        @Override
        public void loadItems() {

            // Collected into a separate list so that items is changed only in one step on the UI
            // thread.
            final List<NotificationItem> newItems = new ArrayList<>();
            // Needed for the header strings and placeholders; view must be a Fragment.
            Context context = ((Fragment)view).getContext();

            // Networks
            newItems.add( AppHelpers.newSectionHeader(context, R.string.networks) );
            NotificationSource source = model;
            List<String> categories = new ArrayList<>();
            categories.add( "Security:Network" );
            List<NotificationItem> networks = ((NotificationRepository) source).getNotificationsForCategories( categories );
            // createNoThreatItem gives a silent SIMPLE row, which isItemSelectable rejects.
            if ( networks.isEmpty() )
                newItems.add( createNoThreatItem(context) );
            else
                newItems.addAll( networks );

            // Apps
            newItems.add( AppHelpers.newSectionHeader(context, R.string.apps) );
            source = model;
            categories = new ArrayList<>();
            categories.add( "Security:Apps" );
            // This local shadows the items field and is reused for the remaining sections.
            List<NotificationItem> items = ((NotificationRepository) source).getNotificationsForCategories( categories );
            if ( items.isEmpty() )
                newItems.add( createNoThreatItem(context) );
            else
                newItems.addAll( items );

            // Configurations
            newItems.add( AppHelpers.newSectionHeader(context, R.string.configurations) );
            source = model;
            categories = new ArrayList<>();
            categories.add( "Security:Configuration" );
            items = ((NotificationRepository) source).getNotificationsForCategories( categories );
            if ( items.isEmpty() )
                newItems.add( createNoThreatItem(context) );
            else
                newItems.addAll( items );

            // Device
            newItems.add( AppHelpers.newSectionHeader(context, R.string.device) );
            source = model;
            categories = new ArrayList<>();
            categories.add( "Security:Device" );
            items = ((NotificationRepository) source).getNotificationsForCategories( categories );
            if ( items.isEmpty() )
                newItems.add( createNoThreatItem(context) );
            else
                newItems.addAll( items );

            // Usage
            newItems.add( AppHelpers.newSectionHeader(context, R.string.usage) );
            source = model;
            categories = new ArrayList<>();
            categories.add( "Usage:Data" );
            categories.add( "Usage:Roaming" );
            categories.add( "Usage:Network" );
            // Usage merges three categories in one query, so all of their items appear under a
            // single header.
            items = ((NotificationRepository) source).getNotificationsForCategories( categories );
            if ( items.isEmpty() )
            {
                // Built the same way as createNoThreatItem, but with the no_alerts_detected
                // string.
                NotificationItem item = new NotificationItem();
                String noUsageMessage = context.getString(R.string.no_alerts_detected);
                int start = noUsageMessage.length();
                SpannableString spannableString = new SpannableString( noUsageMessage );
                int colorId = ContextCompat.getColor( context, R.color.ok );
                spannableString.setSpan( new ForegroundColorSpan(colorId), 0, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                item.styledTitle = spannableString;
                item.silent = true;
                item.itemType = ItemType.SIMPLE;
                newItems.add( item );
            }
            else
                newItems.addAll( items );

            Runnable updateList = new Runnable() {
                @Override
                public void run() {
                    // SecurityOverviewPresenter.this is needed because the local items list
                    // shadows the field.
                    SecurityOverviewPresenter.this.items.clear();
                    SecurityOverviewPresenter.this.items.addAll(newItems);
                    ((SupervisedNotificationFragment)view).adapter.notifyDataSetChanged();
                }
            };
            Fragment fragment = (SupervisedNotificationFragment)view;
            // When the fragment is detached or has no activity, the update is dropped without
            // changing items.
            if ( fragment.isAdded() ) {
                Activity activity = fragment.getActivity();
                if ( activity != null ) {
                    activity.runOnUiThread( updateList );
                }
            }
        }
}
