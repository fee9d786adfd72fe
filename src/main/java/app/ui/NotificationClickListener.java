/*
 * Forwards a notification row click to the notifications fragment. It casts the adapter's listener
 * to NotificationsFragment and passes the item captured when the row was bound.
 */
package app.ui;

import android.view.View;

import app.message.NotificationItem;
import app.notification.fragment.NotificationsFragment;

public class NotificationClickListener implements View.OnClickListener
{
    public final NotificationAdapter adapter;
    public final NotificationItem item;

    public NotificationClickListener(NotificationAdapter owner,
                                     NotificationItem item)
    {
        this.adapter = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v)
    {
        ((NotificationsFragment) this.adapter.listener).onNotificationItemClick(this.item);
    }
}
