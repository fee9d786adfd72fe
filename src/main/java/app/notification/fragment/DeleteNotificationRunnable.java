/*
 * Deletes one notification by id through DataStore on the calling thread, then reloads the
 * fragment's list; SwipeDeleteCallback runs it in a background task.
 */
package app.notification.fragment;

import app.db.DataStore;

public class DeleteNotificationRunnable implements Runnable
{
    public final long                  notificationId;
    public final NotificationsFragment fragment;

    public DeleteNotificationRunnable(NotificationsFragment fragment, long notificationId)
    {
        this.fragment = fragment;
        this.notificationId = notificationId;
    }

    @Override
    public void run()
    {
        DataStore.deleteNotification(fragment.getContext(), notificationId);
        fragment.reloadNotifications();
    }
}
