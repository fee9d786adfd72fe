/*
 * Shows one notification list in a RecyclerView and fills it from a presenter assigned before
 * attachment. onActivityCreated wires that presenter to this view, a formatter, a repository and
 * the host's icon cache, and then makes it the data source. onResume registers for
 * "new_notification" broadcasts and starts a background load. onPause unregisters, cancels running
 * tasks, dismisses any dialog, and, when hasNotifications is set, runs the clear task and tells
 * the host listener. The static AsyncTask classes hold the presenter and adapter weakly so that an
 * unfinished task does not keep them alive.
 */
package app.supervised.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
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

import com.galdalia.security.R;

import app.fragment.BaseTaggedFragment;
import app.dialog.DeleteSwipeCallback;
import app.dialog.WarningDialog;
import app.format.NotificationFormatter;
import app.image.ImageCache;
import app.notification.NotificationRepository;
import app.notification.fragment.NotificationsFragment;
import app.notifications.list.BaseNotificationPresenter;
import app.notifications.list.NotificationListPresenter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.lang.ref.WeakReference;

/**
 * Lists notifications through a presenter that the creator assigns. dataSource is set only from
 * that presenter in onActivityCreated, and the adapter delegates everything to it.
 */
public class SupervisedNotificationFragment extends BaseTaggedFragment implements NotificationView,
        DeleteSwipeCallback.SwipeAdapter {
    /**
     * Returned by getFragmentTag.
     */
    public static final String TAG = SupervisedNotificationFragment.class.getSimpleName();

    /**
     * Set by DeleteClickListener so that onPause can dismiss it.
     */
    public WarningDialog deleteDialog;
    public RecyclerView recyclerView;
    /**
     * Set by the creator before attachment; when true, onPause clears the list and notifies the
     * host listener.
     */
    public boolean hasNotifications = false;
    /**
     * 3 hides the clear action, 1 shows it enabled, and any other value shows it disabled.
     */
    public int filterType = 3;
    public TextView emptyView;
    /**
     * Assigned by ConfirmDeleteListener and cancelled in onPause.
     */
    public DeleteNotificationsTask deleteAllTask;
    /**
     * Only cancelled here; it is started from elsewhere.
     */
    public UpdateRuleTask updateRuleTask;
    public NotificationAdapter adapter;
    /**
     * Stays null until onActivityCreated finds a presenter, and the adapter calls it for every
     * item.
     */
    public NotificationListPresenter dataSource;
    public BaseNotificationPresenter presenter;
    public MenuItem deleteMenuItem;
    /**
     * Held weakly so the fragment does not keep the host alive; it is set only when the host
     * implements the listener.
     */
    public WeakReference<NotificationsFragment.Listener> listenerRef;
    /**
     * Kept so that loadNotifications does not start a second load while one is pending or running.
     */
    public LoadNotificationsTask loadTask;

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    /**
     * Reloads only on "new_notification" and ignores a null action. It is registered in onResume and
     * unregistered in onPause on the same LocalBroadcastManager.
     */
    public BroadcastReceiver newNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("new_notification")) {
                loadNotifications();
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that do not implement the listener leave listenerRef null, and onPause then skips
        // the callback.
        if (context instanceof NotificationsFragment.Listener) {
            listenerRef = new WeakReference<>((NotificationsFragment.Listener) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null root and not attached; the fragment manager adds the returned view.
        View rootView = inflater.inflate(R.layout.fragment_supervised_notifications, null, false);
        recyclerView = rootView.findViewById(R.id.fragment_supervised_notification_rv);
        // The adapter reads dataSource on every call, so the list is filled only once
        // onActivityCreated has set it.
        adapter = new NotificationAdapter();
        recyclerView.setAdapter(adapter);

        Context context = getContext();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // This fragment is the swipe target, through the SwipeAdapter interface.
        DeleteSwipeCallback deleteCallback = new DeleteSwipeCallback(context, this);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(deleteCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        emptyView = rootView.findViewById(R.id.fragment_supervised_notification_no_notifications_tv);

        return rootView;
    }

    public final void loadNotifications() {
        // A new task starts only when none exists or the last one has finished; a pending or
        // running task makes this a no-op.
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadTask = new LoadNotificationsTask(dataSource, adapter);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public final void updateDeleteMenu() {
        if (deleteMenuItem != null) {
            // A fresh action view is built on each call, with its own click listener.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.menu_top_custom, null);
            view.setOnClickListener(new DeleteClickListener(this));
            ViewGroup viewGroup = (ViewGroup) view;
            // Assumes the first child of the custom layout is the TextView.
            TextView textView = (TextView) viewGroup.getChildAt(0);
            textView.setText(R.string.clear);

            // The clear action is hidden for filter type 3 and only enabled for filter type 1
            deleteMenuItem.setActionView(view);
            // With filterType 2, for example, the action is shown but disabled and its text is
            // drawn at alpha 0.5.
            deleteMenuItem.setVisible(filterType != 3);
            boolean enabled = filterType == 1;
            view.setEnabled(enabled);
            textView.setAlpha(enabled ? 1 : 0.5f);
        }
    }

    public final ImageCache getParentListener() {
        androidx.fragment.app.FragmentActivity activity = getActivity();
        // Activities that do not implement ImageCache yield null.
        if (activity != null && activity instanceof ImageCache) {
            return (ImageCache) getActivity();
        }
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ImageCache parentListener = getParentListener();
        // The host must implement ImageCache, because a null result is dereferenced here.
        parentListener.clear();

        // With no presenter, dataSource stays null.
        if (presenter != null) {
            presenter.iconLoader = new NotificationFormatter();
            presenter.view = this;
            // The repository receives the presenter, so loaded data goes back to it.
            presenter.model = new NotificationRepository(presenter);
            presenter.iconCache = parentListener;
            presenter.iconCache = getParentListener();
            // dataSource is assigned only after the presenter is fully wired, because the adapter
            // and tasks use it.
            dataSource = presenter;
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Refreshes the action view and its state each time the menu is prepared.
        updateDeleteMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_notification, menu);

        // Kept so that updateDeleteMenu can set the item's view and visibility.
        deleteMenuItem = menu.findItem(R.id.menu_fragment_notification_delete);
    }

    @Override
    public void onPause() {
        // Matches the registration in onResume, so the receiver is active only while the fragment
        // is resumed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(newNotificationReceiver);

        // cancel(true) may interrupt a running task; tasks that have not started never run.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (updateRuleTask != null) {
            updateRuleTask.cancel(true);
        }
        if (deleteAllTask != null) {
            deleteAllTask.cancel(true);
        }
        // If there were notifications, clear them
        if (hasNotifications) {
            // Runs the presenter's onResume on a pool thread; the presenter is held weakly and
            // skipped if it has been collected.
            new ClearNotificationsTask(dataSource).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        if (listenerRef != null && hasNotifications) {
            // The host is told only when this list had notifications to clear.
            listenerRef.get().onDataChanged();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter takes only "new_notification", which the receiver also checks.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(newNotificationReceiver,
                new IntentFilter("new_notification"));

        // Loads on every resume; loadNotifications skips this if a load is still in progress.
        loadNotifications();
    }

    /**
     * Holds the presenter weakly and does nothing if it has been collected.
     */
    public static class ClearNotificationsTask extends AsyncTask<Void, Void, Void> {
        public WeakReference<NotificationListPresenter> presenterRef;
        public ClearNotificationsTask(NotificationListPresenter presenter) {
            this.presenterRef = new WeakReference<>(presenter);
        }
        @Override
        public Void doInBackground(Void... params) {
            if (presenterRef.get() != null) {
                presenterRef.get().onResume();
            }
            return null;
        }
    }

    /**
     * Clears and reloads through the presenter on a pool thread. Afterwards, on the main thread,
     * it refreshes the adapter and then the presenter's menu and empty state.
     */
    public static class DeleteNotificationsTask extends AsyncTask<Void, Void, Void> {
        public WeakReference<NotificationListPresenter> presenterRef;
        public WeakReference<NotificationAdapter> adapterRef;
        public DeleteNotificationsTask(NotificationListPresenter presenter, NotificationAdapter adapter) {
            this.presenterRef = new WeakReference<>(presenter);
            this.adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public Void doInBackground(Void... params) {
            if (presenterRef.get() != null) {
                presenterRef.get().clearAndReload();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (adapterRef != null) {
                adapterRef.get().notifyDataSetChanged();
            }
            if (presenterRef.get() != null) {
                presenterRef.get().updateMenu();
                presenterRef.get().updateEmptyState();
            }
        }
    }

    /**
     * Calls selectItem with the stored rule id on a pool thread, then refreshes the adapter on the
     * main thread.
     */
    public static class UpdateRuleTask extends AsyncTask<Void, Void, Void> {
        public WeakReference<NotificationListPresenter> presenterRef;
        public WeakReference<NotificationAdapter> adapterRef;
        public int ruleId;
        public UpdateRuleTask(int ruleId, NotificationListPresenter presenter, NotificationAdapter adapter) {
            this.ruleId = ruleId;
            this.presenterRef = new WeakReference<>(presenter);
            this.adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public Void doInBackground(Void... params) {
            if (presenterRef.get() != null) {
                presenterRef.get().selectItem(ruleId);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (adapterRef != null) {
                adapterRef.get().notifyDataSetChanged();
            }
        }
    }

    /**
     * Only the presenter is kept; the adapter is refreshed elsewhere once the load finishes.
     */
    public static class LoadNotificationsTask extends AsyncTask<Void, Void, Void> {
        public WeakReference<NotificationListPresenter> presenterRef;
        public LoadNotificationsTask(NotificationListPresenter presenter, NotificationAdapter adapter) {
            this.presenterRef = new WeakReference<>(presenter);
            new WeakReference<>(adapter);
        }

        @Override
        public Void doInBackground(Void... params) {
            if (presenterRef.get() != null) {
                presenterRef.get().loadItems();
            }
            return null;
        }
    }

    /**
     * A non-static inner class, so each call reads the fragment's current dataSource.
     */
    public class NotificationAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return dataSource.createViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder the presenter creates must be a NotificationViewHolder, or this cast
            // throws.
            NotificationViewHolder notificationHolder = (NotificationViewHolder) holder;
            dataSource.bindViewHolder(notificationHolder, position);
        }

        @Override
        public int getItemViewType(int position) {
            return dataSource.getItemViewType(position);
        }

        @Override
        public int getItemCount() {
            return dataSource.getItemCount();
        }
    }
}
