/*
 * Sets Read to 1 on every Notification row, since the where clause is null, on the calling thread;
 * the fragment runs it from onPause in a background task.
 */
package app.notification.fragment;

import android.content.ContentValues;

import androidx.fragment.app.FragmentActivity;

import app.db.DataStore;

public class MarkAllReadRunnable implements Runnable
{
    public final NotificationsFragment fragment;

    public MarkAllReadRunnable(NotificationsFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        FragmentActivity ctx = fragment.getActivity();
        ContentValues values = new ContentValues();
        values.put("Read", 1);
        DataStore.openDatabase(ctx);
        DataStore.database.update("Notification", values, null, null);
        DataStore.closeDatabase();
    }
}
