/*
 * Deletes every Notification row whose Pinned column is 0 on the calling thread, then asks the
 * fragment to reload its list, so pinned rows survive a clear-all.
 */
package app.notification.fragment;

import app.db.DataStore;

public class ClearNotificationsRunnable implements Runnable
{
    public final NotificationsFragment fragment;

    public ClearNotificationsRunnable(NotificationsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        DataStore.openDatabase(fragment.getContext());
        DataStore.database.delete("Notification", "Pinned = ?", new String[]{String.valueOf(0)});
        DataStore.closeDatabase();
        fragment.reloadNotifications();
    }
}
