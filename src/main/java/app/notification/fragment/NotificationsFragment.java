/*
 * Shows the notification list. onResume registers for local broadcasts and calls
 * reloadNotifications, whose LoadNotificationsTask reads the rows in the background, turns each
 * record into a NotificationItem through RiskCheckFactory, and then, on the UI thread, fills the
 * adapter and inserts section headers. Database changes (swipe delete, clear-all, mark-all-read)
 * run as Runnables inside RunnableTask on the thread pool, and the two delete paths call
 * reloadNotifications when they finish. Reload requests that arrive while a load is running are
 * merged through the static pendingReload flag. The clear menu item's requested state is kept in
 * deleteMenuPending, so it can be set before the menu exists.
 */
package app.notification.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.assets.ByteLoader;
import app.dbutil.ResultLists;
import app.db.DataStore;
import app.dialog.WarningDialog;
import app.fragment.BaseTaggedFragment;
import app.image.ImageCache;
import app.message.NotificationItem;
import app.report.ReportRecord;
import app.risk.RiskCheckFactory;
import app.ui.NotificationAdapter;

import app.notification.type.ItemType;

import com.sollator.activity.SubAdminActivity;
import com.galdalia.security.R;

import org.json.JSONException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class NotificationsFragment extends BaseTaggedFragment implements NotificationAdapter.NotificationListener
{
    public static String                               TAG                   = NotificationsFragment.class.getSimpleName();

    public RecyclerView                                recyclerView;
    public TextView                                    emptyView;

    public NotificationAdapter                         adapter;
    /**
     * Passed to the adapter in onCreateView.
     */
    public List<NotificationItem>                      notifications         = new ArrayList<>();

    /**
     * Only read in onPause, where its listener receives onDataChanged.
     */
    public WeakReference<Listener>                     listenerRef;
    public WarningDialog                               confirmDialog;
    public MenuItem                                    deleteMenuItem;
    /**
     * Holds the inverse of the clear item's requested enabled state; see updateDeleteMenu.
     */
    public boolean                                     deleteMenuPending     = false;

    /**
     * Current load; null or FINISHED means reloadNotifications may start a new one.
     */
    public LoadNotificationsTask                       loadTask;

    /**
     * Builds an intent for SubAdminActivity whose extras carry the title, screen id 13 and one
     * string pair supplied by the caller.
     */
    public static Intent createIntent(Context context, String title, String key, String value)
    {
        Intent intent = new Intent(context, SubAdminActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        // id of the notifications screen in SubAdminActivity
        bundle.putInt("fragment_id", 13);
        bundle.putString(key, value);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public String getFragmentTag()
    {
        return NotificationsFragment.class.getSimpleName();
    }

    /**
     * Runs the item's action, e.g. opens its link in the web view screen.
     */
    public void onNotificationItemClick(NotificationItem item)
    {
        item.action.run();
    }

    public final void updateDeleteMenu(boolean enabled)
    {
        // The menu item exists only after onCreateOptionsMenu. The requested state is stored
        // inverted in deleteMenuPending, and onPrepareOptionsMenu applies it as
        // !deleteMenuPending. The default false means the item starts enabled.
        deleteMenuPending = !enabled;
        if (deleteMenuItem == null)
            return;

        // inflate the custom action view of the clear item
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.menu_top_custom, null);
        // Tapping the custom view opens a confirmation dialog; only its positive button deletes,
        // through DeleteConfirmListener.
        customView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final WarningDialog dialog = new WarningDialog(NotificationsFragment.this,
                    R.string.confirm_notification_delete_dialog_description);
                // Kept in a field so onDestroyView can dismiss it.
                confirmDialog = dialog;
                dialog.setPositiveButton(R.string.yes, new DeleteConfirmListener(NotificationsFragment.this, dialog));

                // set no button and show message
                confirmDialog.setNegativeButton(R.string.no);
                confirmDialog.show();
            }
        });

        // Relies on the inflated layout being a ViewGroup whose first child is the TextView label.
        TextView menuItemView = (TextView)((ViewGroup)customView).getChildAt(0);
        menuItemView.setText(R.string.clear);
        deleteMenuItem.setActionView(customView);
        // A disabled item is also shown by dimming the label to half alpha.
        customView.setEnabled(enabled);
        menuItemView.setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Starts a load only when none is running. Otherwise it sets pendingReload, and the running
     * task's onPostExecute starts one more load, so any number of requests during one load produce
     * a single extra reload.
     */
    public final void reloadNotifications()
    {
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            loadTask = new LoadNotificationsTask(this, adapter);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
            LoadNotificationsTask.pendingReload = true;
    }

    /**
     * Runs any Runnable in doInBackground; it has no onPostExecute, and its result is always null.
     */
    public static class RunnableTask extends AsyncTask<Void, Void, Object>
    {
        public Runnable task;

        public RunnableTask(Runnable task)
        {
            this.task = task;
        }

        @Override
        public Object doInBackground(Void... params)
        {
            task.run();
            return null;
        }
    }

    /**
     * Counts section headers too, because they are adapter items.
     */
    public final void updateEmptyState()
    {
        if (adapter.getItemCount() == 0)
        {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        else
        {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Clears the activity's image cache on attach when the activity implements ImageCache.
        if (getActivity() != null && getActivity() instanceof ImageCache)
        {
            ((ImageCache)getActivity()).clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.fragment_notification, menu);
        // Stored so updateDeleteMenu can replace its action view.
        deleteMenuItem = menu.findItem(R.id.menu_fragment_notification_delete);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        recyclerView = (RecyclerView)rootView.findViewById(R.id.fragment_notification_rv);
        emptyView = (TextView)rootView.findViewById(R.id.fragment_notification_tv);

        // define RecyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        ByteLoader itemLoader = new ByteLoader(1);
        // The image cache is optional; the adapter gets null when the activity does not implement
        // ImageCache.
        ImageCache imageCache = (getActivity() != null && getActivity() instanceof ImageCache) ? (ImageCache)getActivity() : null;
        adapter = new NotificationAdapter(getContext(), itemLoader, imageCache, notifications, this);
        recyclerView.setAdapter(adapter);
        // Adds swipe-to-delete on rows; SwipeDeleteCallback decides which rows can be swiped.
        SwipeDeleteCallback swipeDeleteCallback = new SwipeDeleteCallback(getContext(), adapter);
        (new ItemTouchHelper(swipeDeleteCallback)).attachToRecyclerView(recyclerView);
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the load does not
        // touch the views after they are destroyed.
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = null;
        if (confirmDialog != null)
            confirmDialog.dismiss();
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        (new RunnableTask(new MarkAllReadRunnable(this))).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (listenerRef != null)
            listenerRef.get().onDataChanged();
        super.onPause();
        // Matches the registration in onResume.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(notificationReceiver);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        // Applies the last requested state, including one requested before the menu item
        // existed.
        updateDeleteMenu(!deleteMenuPending);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        LocalBroadcastManager localBroadcaster = LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        // Each of these actions triggers a reload in notificationReceiver.
        intentFilter.addAction("new_notification");
        intentFilter.addAction("member_synchronized");
        intentFilter.addAction("device_configuration_synchronized");
        intentFilter.addAction("waypoint_synchronized");
        intentFilter.addAction("location_synchronized");

        localBroadcaster.registerReceiver(notificationReceiver, intentFilter);
        // Reloads on every resume, because the receiver is unregistered while paused and misses
        // broadcasts.
        reloadNotifications();
    }

    /**
     * Builds the item list in the background and swaps it into the adapter on the UI thread. Weak
     * references let the fragment and adapter be collected while the task runs; in that case
     * onPostExecute returns without doing anything.
     */
    public static class LoadNotificationsTask extends AsyncTask<Void, Void, Object>
    {
        /**
         * Static, so one flag is shared by every task and fragment instance.
         */
        public static boolean                        pendingReload = false;

        public WeakReference<NotificationsFragment>  fragment;
        public WeakReference<NotificationAdapter>    adapter;

        public List<NotificationItem>                notifications = new ArrayList<>();
        /**
         * Positions in notifications, counting only accepted items: pinnedIndex is the last silent
         * item, unreadIndex the first item that is not ongoing, readIndex the first ongoing one;
         * -1 means none.
         */
        public int                                   pinnedIndex   = -1;
        public int                                   unreadIndex   = -1;
        public int                                   readIndex     = -1;


        public LoadNotificationsTask(NotificationsFragment fragment, NotificationAdapter adapter)
        {
            this.fragment = new WeakReference<>(fragment);
            this.adapter = new WeakReference<>(adapter);
        }

        @Override
        public Object doInBackground(Void... voids)
        {
            if (fragment.get() != null)
            {
                Context ctx = fragment.get().getContext();
                // The query below uses DataStore.database and closes it afterwards.
                List<ReportRecord> notificationReports = ResultLists.openAndCreate(ctx);

                // loading notifications
                Cursor cursor = DataStore.database.query("Notification", DataStore.notificationColumns, "DeletionTime IS NULL", null,
                        null, null, "Pinned DESC, EventTime DESC, Id DESC ");
                while (cursor.moveToNext())
                {
                    // A row that fails JSON parsing is logged and skipped, so one bad row does not
                    // stop the load.
                    try
                    {
                        ReportRecord rec = DataStore.readNotification(cursor);
                        notificationReports.add(rec);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                cursor.close();
                DataStore.closeDatabase();

                // process notifications
                int position = 0;
                // position advances only for accepted items. Example: items silent, silent, not
                // ongoing, ongoing give pinnedIndex 1, unreadIndex 2 and readIndex 3.
                for (ReportRecord notificationReport : notificationReports)
                {
                    // A null result drops the record from the list.
                    NotificationItem item = RiskCheckFactory.runCheck(ctx, notificationReport, 1);
                    if (item != null)
                    {
                        if (item.silent)
                        {
                            if (position > pinnedIndex)
                                pinnedIndex = position;
                        }
                        else if (!item.ongoing && unreadIndex == -1)
                        {
                            unreadIndex = position;
                        }
                        else if (item.ongoing && readIndex == -1)
                        {
                            readIndex = position;
                        }
                        notifications.add(item);
                        position++;
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Object nothing)
        {
            NotificationAdapter adapter = this.adapter.get();
            NotificationsFragment fragment = this.fragment.get();
            if (fragment == null || adapter == null)
                return;

            // A header is added only when another section comes before it: "new" needs silent
            // items before it, "old" needs silent or unread items. In the example above, both are
            // true.
            boolean hasUnread = unreadIndex != -1 && pinnedIndex != -1;
            boolean hasRead = readIndex != -1 && (pinnedIndex != -1 || unreadIndex != -1);
            boolean pinned = pinnedIndex != -1 && readIndex == -1 && unreadIndex == -1; // only pinned notifications
            // Clear is disabled when the list is empty or every item is silent.
            fragment.updateDeleteMenu(!notifications.isEmpty() && !pinned);

            // set section start and ends
            if (hasRead)
                adapter.lastPosition = readIndex;
            else
                adapter.lastPosition = -1;

            if (hasUnread)
                adapter.lastId = unreadIndex;
            else
                adapter.lastId = -1;

            // add notifications
            adapter.items.clear();
            adapter.items.addAll(notifications);

            // add "old notifications" mark
            if (adapter.lastPosition != -1)
            {
                NotificationItem mark = new NotificationItem();
                SpannableString title = new SpannableString(adapter.context.getResources()
                    .getString(R.string.old_notifications));
                mark.styledTitle = title;
                mark.itemType = ItemType.SECTION;
                adapter.items.add(adapter.lastPosition, mark);
            }

            // add "new notifications" mark
            if (adapter.lastId != -1)
            {
                NotificationItem mark = new NotificationItem();
                SpannableString title = new SpannableString(adapter.context.getResources()
                    .getString(R.string.new_notifications));
                mark.styledTitle = title;
                mark.itemType = ItemType.SECTION;
                adapter.items.add(adapter.lastId, mark);
            }

            // Full refresh, because the whole list was replaced.
            adapter.notifyDataSetChanged();
            fragment.updateEmptyState();
            // loadTask is cleared because this task's status becomes FINISHED only after
            // onPostExecute returns, and reloadNotifications would otherwise just set the flag
            // again.
            if (pendingReload)
            {
                pendingReload = false;
                fragment.loadTask = null;
                fragment.reloadNotifications();
            }
        }
    }

    /**
     * Every registered action leads to reloadNotifications.
     */
    public BroadcastReceiver notificationReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals("member_synchronized"))
                reloadNotifications();
            else if (intent.getAction().equals("new_notification")
                || intent.getAction().equals("device_configuration_synchronized")
                || intent.getAction().equals("waypoint_synchronized")
                || intent.getAction().equals("location_synchronized"))
            {
                reloadNotifications();
            }
        }
    };

    /**
     * Implemented by the host to learn that data changed; called from onPause.
     */
    public interface Listener
    {
        void onDataChanged();
    }
}
