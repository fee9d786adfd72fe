/*
 * Shows a supervised device's security notifications, with a toolbar badge counting unread data
 * and roaming usage notifications. onCreate wires a LockRules object to the toolbar's
 * NotificationIcon and a NotificationRepository, shows the overview fragment and starts
 * LoadDeviceIdTask. onResume registers a local receiver and starts LoadBadgeCountTask, and onPause
 * cancels both. onNewIntent pushes a filtered fragment onto the back stack; popFragmentIfPossible
 * and resetTitle then restore the title, home icon and icon visibility as Back or Up unwinds it.
 * The activity also serves as an ImageCache, keeping app icons in a BitmapCache held by
 * AppUsageCacheFragment.
 */
package com.sollator.notification.supervised.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import com.sollator.activity.SubAdminActivity;
import com.sollator.notification.icon.view.NotificationIcon;
import com.galdalia.security.R;

import app.base.CloseOnBroadcastActivity;
import app.cache.BitmapCache;
import app.cache.BitmapValue;
import common.LockRules;
import app.db.DataStore;
import app.identity.DeviceIdProvider;
import app.ui.ThemedView;
import app.fragment.AppUsageCacheFragment;
import app.image.ImageCache;
import app.notification.fragment.NotificationsFragment;
import app.notifications.list.FilteredSectionPresenter;
import app.notifications.list.SecurityOverviewPresenter;
import app.notification.NotificationRepository;
import app.supervised.ui.SupervisedNotificationFragment;
import app.supervised.ui.UsageAlertsClickListener;

import java.util.ArrayList;

/**
 * Shows the security notifications of a supervised device.
 */
public class SupervisedNotificationActivity extends CloseOnBroadcastActivity implements
    ImageCache, NotificationsFragment.Listener {
    /**
     * Request code used when the Up button starts SubAdminActivity.
     */
    public static final int initialFragmentId = 0;
    public TextView titleView;
    public NotificationIcon notificationIcon;
    public BitmapCache<String, BitmapValue> bitmapCache;
    public LoadDeviceIdTask deviceIdTask;
    public LoadBadgeCountTask badgeTask;
    /**
     * Stays null until LoadDeviceIdTask finishes. Up does not open SubAdminActivity before then.
     */
    public Long deviceId = null;
    /**
     * Created in onCreate. LoadBadgeCountTask reads its source to open the database, so badge
     * loads must not start before onCreate.
     */
    public LockRules rules;

    /**
     * Registered only between onResume and onPause. Each new_notification broadcast triggers a
     * badge reload.
     */
    public BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("new_notification")) {
                SupervisedNotificationActivity.this.refreshBadgeCount();
            }
        }
    };

    /**
     * Load badge count
     */
    public class LoadBadgeCountTask extends AsyncTask<Void, Void, Integer> {
        /**
         * Counts notifications in the two usage categories that are unread, not deleted and not
         * archived. It opens the shared database before the query and closes it after.
         */
        @Override
        public Integer doInBackground(Void... voids) {
            LockRules rules = SupervisedNotificationActivity.this.rules;
            ArrayList<String> categories = new ArrayList<>();
            categories.add("Usage:Data");
            categories.add("Usage:Roaming");
            new ArrayList<ThemedView>().add((ThemedView) rules.icon);
            // Opens the database with the context held by the repository that onCreate set up.
            DataStore.openDatabase(((NotificationRepository) rules.source).context);
            //Quoted, comma separated category list for the IN clause
            String categoryList;
            // Builds a quoted, comma-separated list. For Usage:Data and Usage:Roaming the loop
            // produces 'Usage:Data','Usage:Roaming', leaving the comma off after the last entry.
            if (categories.size() > 0) {
                categoryList = "";
                for (int i = 0; i < categories.size(); i++) {
                    if (i + 1 < categories.size()) {
                        categoryList += "'" + categories.get(i) + "',";
                    } else {
                        categoryList += "'" + categories.get(i) + "'";
                    }
                }
            } else {
                categoryList = null;
            }
            // The single column Count(1) means the cursor holds one row with the total.
            String[] columns = {"Count(1)"};
            String selection = "Read = 0 AND DeletionTime IS NULL AND (Archived IS NULL OR Archived= 0) AND Category IN("
                    + categoryList + ") ";
            Cursor cursor = DataStore.database.query("Notification", columns, selection, null, null, null,
                    "Pinned DESC, EventTime DESC, Id DESC ");
            // An empty cursor yields 0, which hides the badge.
            int count = cursor.moveToNext() ? cursor.getInt(0) : 0;
            cursor.close();
            DataStore.closeDatabase();
            return count;
        }

        @Override
        public void onPostExecute(Integer notificationCount) {
            super.onPostExecute(notificationCount);
            // Runs on the main thread, so the icon is updated directly. A task cancelled in
            // onPause never reaches this step.
            notificationIcon.setCount(notificationCount);
        }
    }

    /**
     * Loads the device id off the main thread. It is started from onCreate.
     */
    public class LoadDeviceIdTask extends AsyncTask<Void, Void, Long> {
        @Override
        public Long doInBackground(Void... voids) {
            return DeviceIdProvider
                .getInstance(SupervisedNotificationActivity.this)
                .getDeviceId();
        }

        @Override
        public void onPostExecute(Long id) {
            // Stored for the Up button, which passes it as an extra.
            SupervisedNotificationActivity.this.deviceId = id;
        }
    }

    @Override
    public void onDataChanged() {
        // The fragment reports a data change, so the badge is reloaded.
        refreshBadgeCount();
    }

    @Override
    public void clear() {
        // Reuses the cache held by AppUsageCacheFragment and creates one there only when it has
        // none, so every later get and put share a single cache.
        final AppUsageCacheFragment cacheFragment = AppUsageCacheFragment.obtain(getSupportFragmentManager());
        if((this.bitmapCache = cacheFragment.cache) == null) {
            cacheFragment.cache = bitmapCache = new BitmapCache<>();
        }
    }

    @Override
    public void put(String packageName, Bitmap icon) {
        BitmapValue bv = new BitmapValue(icon);
        // The first bitmap stored for a package is kept. Later puts for the same name are ignored.
        if (bitmapCache.cache.get(packageName) == null) {
            bitmapCache.cache.put(packageName, bv);
        }
    }

    @Override
    public void onBackPressed() {
        // Back pops the fragment back stack first. super.onBackPressed() is reached only when nothing was popped.
        if (!popFragmentIfPossible()) {
            super.onBackPressed();
        } else {
            // After a pop, the title and icon state are brought in line with the fragment now
            // shown.
            resetTitle();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supervised_notification);

        toolbar = findViewById(R.id.activity_supervised_notification_toolbar);
        titleView = findViewById(R.id.activity_supervised_notification_toolbar_title);
        titleView.setText(R.string.security);
        setSupportActionBar(toolbar);
        this.setTitle(null);
        setupHomeIcon();

        rules = new LockRules(18, null);
        notificationIcon = findViewById(R.id.activity_supervised_notification_toolbar_notification_iv);
        // The icon starts hidden.
        notificationIcon.setVisibility(View.GONE);
        rules.icon = notificationIcon;
        // The repository is given the rules object that holds it, and the badge task later reads
        // the repository's context.
        rules.source = new NotificationRepository(rules);
        // Taps on the icon are handled by UsageAlertsClickListener.
        notificationIcon.setOnClickListener(new UsageAlertsClickListener(this));

        final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        SupervisedNotificationFragment fragment = new SupervisedNotificationFragment();
        fragment.presenter = new SecurityOverviewPresenter();
        fragment.hasNotifications = false;
        // The overview fragment is added without a back stack entry, so a back stack count of 0
        // means the overview is showing.
        trans.replace(R.id.activity_supervised_notification_container, fragment, "security");
        trans.commit();

        // Starts a new id load only when none has run yet or the last one has finished.
        if (deviceIdTask == null || deviceIdTask.getStatus() == AsyncTask.Status.FINISHED) {
            deviceIdTask = new LoadDeviceIdTask();
            deviceIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        final FragmentManager manager = getSupportFragmentManager();
        final AppUsageCacheFragment fragment = (AppUsageCacheFragment) manager.findFragmentByTag(AppUsageCacheFragment.CLASS_NAME);
        // Empties and drops the icon cache before removing the fragment that holds it.
        if(bitmapCache != null) {
            bitmapCache.clear();
            bitmapCache = null;
        }
        if(fragment != null) {
            final FragmentTransaction trans = manager.beginTransaction();
            trans.remove(fragment);
            // Uses commitAllowingStateLoss because onDestroy can run after state has been saved,
            // when a plain commit would throw.
            trans.commitAllowingStateLoss();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both the type and title extras are required. An intent missing either leaves the screen
        // unchanged.
        if(intent.getExtras() != null) {
            String type = intent.getExtras().getString("type");
            String appName = intent.getExtras().getString("title");
            if(type != null && appName != null) {
                final FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
                SupervisedNotificationFragment fragment = new SupervisedNotificationFragment();
                // The presenter filters by the type and app name taken from the intent.
                fragment.presenter = new FilteredSectionPresenter(type, appName);
                fragment.hasNotifications = true;
                String tag = "security";
                // Checked before the replace, so the new fragment keeps the usage_alerts tag and
                // title whenever a usage alerts fragment is already found.
                if(isUsageAlertsShown()) {
                    titleView.setText(R.string.usage_alerts);
                    tag = "usage_alerts";
                } else {
                    titleView.setText(R.string.security);
                }
                trans.replace(R.id.activity_supervised_notification_container, fragment, tag);
                // Removes the settings indicator set by setupHomeIcon, so Up shows the default
                // arrow while a filtered fragment is on screen.
                getSupportActionBar().setHomeAsUpIndicator(null);
                // Pushed onto the back stack so Back or Up returns to the previous fragment.
                trans.addToBackStack(null);
                trans.commit();
                hideNotificationIcon();
            }
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Up first unwinds the back stack. Only at the overview does it open SubAdminActivity.
            if (popFragmentIfPossible()) {
                resetTitle();
            } else {
                if (deviceId != null) {
                    Intent intent = new Intent(this, SubAdminActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("fragment_id", 8);
                    bundle.putLong("extra_device_id", deviceId);
                    intent.putExtras(bundle);
                    // The result is requested with request code 0.
                    startActivityForResult(intent, initialFragmentId);
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered here to pair with the registration in onResume.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(notificationReceiver);
        // Cancels a pending count load and clears the reference so that refreshBadgeCount starts a
        // fresh one on resume.
        if (badgeTask != null) {
            badgeTask.cancel(true);
            badgeTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //Register for local broadcast events (This is for getting notified about new notifications)
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(notificationReceiver,
            new IntentFilter("new_notification"));
        //Refresh the badge count when the activity restarts.
        refreshBadgeCount();
    }

    @Override
    public Bitmap get(String packageName) {
        // Requires bitmapCache to have been set by clear(). Returns null for a package with no
        // stored icon.
        BitmapValue cached = (BitmapValue) bitmapCache.cache.get(packageName);
        return cached != null ? cached.bitmap : null;
    }

    public final boolean isUsageAlertsShown() {
        /*Observe the current fragment, if it has the tag of usage_alerts, it is showing*/
        return getSupportFragmentManager().findFragmentByTag("usage_alerts") != null;
    }

    /**
     * Starts loading the unread notification count unless a load is already running
     */
    public final void refreshBadgeCount() {
        // A running load is left alone, so a burst of broadcasts runs one query at a time.
        if (badgeTask == null || badgeTask.getStatus() == AsyncTask.Status.FINISHED) {
            badgeTask = new LoadBadgeCountTask();
            badgeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void resetTitle() {
        titleView.setText(R.string.security);
        // An empty back stack means the overview is showing, and there the icon is hidden. Deeper
        // in the stack, the usage alerts title replaces Security when that fragment is found.
        boolean hasChildFragment = getSupportFragmentManager().getBackStackEntryCount() > 0;
        if (!hasChildFragment) {
            hideNotificationIcon();
        } else {
            if(isUsageAlertsShown()) {
                titleView.setText(R.string.usage_alerts);
            }
        }
    }

    public final boolean popFragmentIfPossible() {
        boolean handleBack = false;
        final FragmentManager manager = getSupportFragmentManager();
        int backStackCount = manager.getBackStackEntryCount();
        if (backStackCount > 0) {
            handleBack = true;
            // When the last entry is about to be popped, the settings home icon is restored,
            // because onNewIntent removed it.
            if(backStackCount == 1) {
                setupHomeIcon();
            } else {
                // When more entries remain, the usage alerts title is set before the pop.
                if(isUsageAlertsShown()) {
                    titleView.setText(R.string.usage_alerts);
                }
            }
            // Pops synchronously so that callers such as resetTitle see the new back stack count
            // right away.
            manager.popBackStackImmediate();
        }
        return handleBack;
    }

    /**
     * Shows the Up button with the settings icon, scaled to the navigation bar icon size and
     * tinted white. Does nothing when there is no action bar.
     */
    public final void setupHomeIcon() {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable drawable;
            // showing the back button in action bar
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // This cast works only if the drawable is a BitmapDrawable.
            Bitmap bm = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_settings)).getBitmap();
            //Get icon dimensions
            int size = (int) getResources().getDimension(R.dimen.navigation_bar_icon);

            //Scale bitmap
            drawable = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bm, size, size, true));
            // SRC_ATOP keeps the icon's shape and fills it with white.
            drawable.setColorFilter(androidx.core.content.ContextCompat.getColor(getApplicationContext(), android.R.color.white), PorterDuff.Mode.SRC_ATOP);

            actionBar.setHomeAsUpIndicator(drawable);
        }
    }

    public final void hideNotificationIcon() {
        // GONE removes the icon from the toolbar layout entirely.
        notificationIcon.setVisibility(View.GONE);
    }
}
