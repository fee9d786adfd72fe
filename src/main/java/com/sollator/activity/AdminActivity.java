package com.sollator.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.IconItem;
import app.ui.IconListAdapter;
import app.ui.NavigationDrawerAdapter;
import app.ui.NavigationItem;
import app.ui.ShareListAdapter;

import app.base.CloseOnBroadcastActivity;
import app.base.AdminRefreshListener;
import app.base.ShareChoiceListener;
import app.base.InsetsHeightListener;

import app.cache.BitmapValue;
import app.cache.BitmapCache;

import com.sollator.notification.icon.view.NotificationIcon;
import com.sollator.service.SynchronizerService;
import com.makeramen.roundedimageview.RoundedImageView;

import app.db.DataStore;

import app.device.SessionState;

import app.fragment.ChildAdminFragment;
import app.fragment.FaqFragment;
import fragment.InAppBillingFragment;
import app.fragment.LandingPageAdminFragment;
import app.fragment.NoChildLinkedFragment;
import app.fragment.AppUsageCacheFragment;
import app.fragment.SettingsFragment;
import app.fragment.WaypointListFragment;

import app.image.ImageCache;

import app.data.Admin;
import app.data.Member;

import app.notification.fragment.NotificationsFragment;

import scheduler.TaskScheduler;

import sync.SyncStateListener;

import app.util.AppPreferences;
import app.util.DeviceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AdminActivity extends CloseOnBroadcastActivity implements ChildAdminFragment.Listener, WaypointListFragment.Listener,
        IconListAdapter.IconViewHolder.IconClickListener, FaqFragment.OnFaqListener, SyncStateListener,
        LandingPageAdminFragment.Listener, ImageCache, NotificationsFragment.Listener {
    public static final int DEFAULT_FLAG = 0;
    public NotificationIcon drawerNotificationIcon;
    public List<SessionState> children;
    public List<NavigationItem> drawerItems;
    public NavigationDrawerAdapter drawerAdapter;
    public List<IconItem> childItems;
    public ProgressDialog progressDialog;
    public AlertDialog shareDialog;
    public BitmapCache<String, BitmapValue> bitmapCache;
    public NotificationCountTask notificationCountTask;
    public DrawerLayout drawerLayout;
    public ActionBarDrawerToggle drawerToggle;
    public RecyclerView drawerRecyclerView;
    public ActionBar actionBar;
    public RelativeLayout applicationListHelpLayout;
    public LinearLayout waypointHelpLayout;
    public RecyclerView childListRecyclerView;
    public RecyclerView.Adapter childListAdapter;
    public NotificationIcon toolbarNotificationIcon;
    public int currentSection = 1;
    public int previousSection = 1;
    public long selectedDeviceId = 0L;
    public boolean drawerItemPending = false;
    public int selectedPosition = 1;
    public Boolean noChildren = null;
    public long deviceToDisplay = -1L;
    public boolean showNotificationsPending = false;
    public boolean recreateChildFragment = false;
    public boolean selectedSupervised = false;
    public BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (!action.equals("mandatory_sync_done") && !action.equals("initial_sync_done")
                    && !action.equals("device_synchronized") && !action.equals("admin_synchronized")
                    && !action.equals("order_synchronized") && !action.equals("new_notification")) {
                if (action.equals("call_logs_synchronized") || action.equals("member_synchronized")) {
                    BitmapCache<String, BitmapValue> cache = AdminActivity.this.bitmapCache;
                    if (cache != null) {
                        cache.clear();
                    }
                }
            } else {
                if (AppPreferences.isInitialSyncDone(context) || AppPreferences.isMandatorySyncDone(context)) {
                    ProgressDialog dialog = AdminActivity.this.progressDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                AdminActivity.this.refreshDrawer();
                if (action.equals("order_synchronized")) {
                    AdminActivity.this.showHome();
                }
            }
        }
    };

    public final void showNotificationsSection() {
        int position = drawerAdapter.findPositionOf(9);
        if (selectedPosition != position) {
            NavigationDrawerAdapter adapter = drawerAdapter;
            adapter.selectedPosition = position;
            adapter.notifyDataSetChanged();
            showNotifications();
            updateHeader(drawerAdapter.items.get(position));
            selectedPosition = position;
        }
    }

    public final void showFamilyHeader(String title, boolean expanded) {
        this.actionBar.setTitle("");
        // Toolbar variants share one layout. Each header method sets the visibility of every
        // title, image and tab view, so switching sections never leaves the previous variant's
        // views showing.
        TextView titleView = (TextView) findViewById(com.galdalia.security.R.id.admin_toolbar_title);
        TextView familyTitleView = (TextView) findViewById(com.galdalia.security.R.id.admin_toolbar_family_title);
        TextView childTitleView = (TextView) findViewById(com.galdalia.security.R.id.admin_toolbar_child_title);
        RoundedImageView childImageView = (RoundedImageView) findViewById(com.galdalia.security.R.id.admin_toolbar_child_image_riv);
        childImageView.mutateBackground(true);
        childImageView.setOval(true);
        childImageView.setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        LinearLayout childTabLayout = (LinearLayout) findViewById(com.galdalia.security.R.id.admin_toolbar_child_tab_ll);
        toolbar.setTitle("");
        familyTitleView.setVisibility(0);
        familyTitleView.setText(title);
        ViewGroup notificationIcon = (NotificationIcon) findViewById(com.galdalia.security.R.id.admin_toolbar_notification_iv);
        notificationIcon.setOnClickListener(new AdminRefreshListener(this));
        notificationIcon.setVisibility(0);
        FrameLayout container = (FrameLayout) findViewById(com.galdalia.security.R.id.admin_container);
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // Rule 3 is RelativeLayout.BELOW. Expanded passes 0, which clears the rule so the
        // container sits under the tall transparent header. Collapsed keeps the container below
        // the header.
        containerParams.addRule(3, expanded ? 0 : com.galdalia.security.R.id.admin_header_ll);
        container.setLayoutParams(containerParams);
        LinearLayout header = (LinearLayout) findViewById(com.galdalia.security.R.id.admin_header_ll);
        header.setBackgroundResource(com.galdalia.security.R.drawable.toolbar_gradient_transparent);
        childListRecyclerView.setVisibility(0);
        childTabLayout.setVisibility(8);
        childImageView.setVisibility(8);
        childTitleView.setVisibility(8);
        titleView.setVisibility(8);
        ViewGroup.LayoutParams headerParams = header.getLayoutParams();
        if (expanded) {
            // 180 dp converted to pixels; at a display density of 2.0 this gives 360 px.
            headerParams.height = (int) TypedValue.applyDimension(1, 180.0F, getResources().getDisplayMetrics());
            header.setLayoutParams(headerParams);
        } else {
            TypedValue value = new TypedValue();
            // If the theme has no action bar size, the header keeps whatever height it already
            // had.
            if (getTheme().resolveAttribute(com.galdalia.security.R.attr.actionBarSize, value, true)) {
                int actionBarHeight = TypedValue.complexToDimensionPixelSize(value.data,
                        getResources().getDisplayMetrics());
                int statusBarHeight = com.google.firebase.messaging.AppHelpers.statusBarHeight(this);
                // Below API 19 only the action bar height is used.
                if (Build.VERSION.SDK_INT >= 19) {
                    headerParams.height = actionBarHeight + statusBarHeight;
                } else {
                    headerParams.height = actionBarHeight;
                }
            }
            header.setLayoutParams(headerParams);
        }
    }

    /**
     * Header for plain sections (places, settings, billing, FAQ, notifications): a single title,
     * no child list, no notification icon, and the container always below the header.
     */
    public final void showSimpleHeader(String title) {
        this.actionBar.setTitle("");
        TextView titleView = (TextView) findViewById(com.galdalia.security.R.id.admin_toolbar_title);
        TextView familyTitleView = (TextView) findViewById(com.galdalia.security.R.id.admin_toolbar_family_title);
        TextView childTitleView = (TextView) findViewById(com.galdalia.security.R.id.admin_toolbar_child_title);
        RoundedImageView childImageView = (RoundedImageView) findViewById(com.galdalia.security.R.id.admin_toolbar_child_image_riv);
        childImageView.mutateBackground(true);
        childImageView.setOval(true);
        childImageView.setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
        LinearLayout childTabLayout = (LinearLayout) findViewById(com.galdalia.security.R.id.admin_toolbar_child_tab_ll);
        // Lets the options menu rebuild for the new header variant.
        invalidateOptionsMenu();
        ((NotificationIcon) findViewById(com.galdalia.security.R.id.admin_toolbar_notification_iv)).setVisibility(8);
        titleView.setVisibility(0);
        titleView.setText(title);
        familyTitleView.setVisibility(8);
        childTitleView.setVisibility(8);
        FrameLayout container = (FrameLayout) findViewById(com.galdalia.security.R.id.admin_container);
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
        containerParams.addRule(3, com.galdalia.security.R.id.admin_header_ll);
        container.setLayoutParams(containerParams);
        LinearLayout header = (LinearLayout) findViewById(com.galdalia.security.R.id.admin_header_ll);
        header.setBackgroundResource(com.galdalia.security.R.drawable.toolbar_gradient);
        ViewGroup.LayoutParams headerParams = header.getLayoutParams();
        childListRecyclerView.setVisibility(8);
        childTabLayout.setVisibility(8);
        childImageView.setVisibility(8);
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(com.galdalia.security.R.attr.actionBarSize, value, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(value.data,
                    getResources().getDisplayMetrics());
            int statusBarHeight = com.google.firebase.messaging.AppHelpers.statusBarHeight(this);
            if (Build.VERSION.SDK_INT >= 19) {
                headerParams.height = actionBarHeight + statusBarHeight;
            } else {
                headerParams.height = actionBarHeight;
            }
        }
        header.setLayoutParams(headerParams);
    }

    /**
     * Chooses the header variant from currentSection, not from the item's own type, so
     * currentSection must already hold the new section. Sections 7 and 8, and any other value,
     * leave the header unchanged.
     */
    public final void updateHeader(NavigationItem item) {
        int section = currentSection;
        boolean expandedDefault = true;
        if (section == 1) {
            Boolean noChildLinked = noChildren;
            // The family header expands only once sync has finished and noChildren is known to be
            // FALSE. While the child state is unknown (null), no children are linked, or neither
            // sync is done, it stays collapsed.
            boolean expanded = noChildLinked == null || noChildLinked.booleanValue()
                    || !AppPreferences.isInitialSyncDone(this) && !AppPreferences.isMandatorySyncDone(this) ? false
                    : expandedDefault;
            showFamilyHeader(item.title, expanded);
        } else if (section == 2) {
            byte[] image = item.imageBytes;
            Drawable drawable;
            // Without a stored picture the child gets the fallback icon tinted with the primary
            // colour. A stored picture clears any tint left from a fallback icon shown earlier.
            if (image == null) {
                drawable = ResourcesCompat.getDrawable(getResources(), item.iconRes, null);
                RoundedImageView view = (RoundedImageView) findViewById(com.galdalia.security.R.id.admin_toolbar_child_image_riv);
                view.mutateBackground(true);
                view.setOval(true);
                view.setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
                view.setColorFilter(ResourcesCompat.getColor(getResources(), com.galdalia.security.R.color.colorPrimary, null));
            } else {
                drawable = DeviceUtils.bytesToDrawable(this, image);
                RoundedImageView view = (RoundedImageView) findViewById(com.galdalia.security.R.id.admin_toolbar_child_image_riv);
                view.setOval(true);
                view.clearColorFilter();
            }
            String title = item.title;
            actionBar.setTitle("");
            TextView titleView = (TextView) findViewById(com.galdalia.security.R.id.admin_toolbar_title);
            TextView familyTitleView = (TextView) findViewById(com.galdalia.security.R.id.admin_toolbar_family_title);
            TextView childTitleView = (TextView) findViewById(com.galdalia.security.R.id.admin_toolbar_child_title);
            RoundedImageView childImageView = (RoundedImageView) findViewById(com.galdalia.security.R.id.admin_toolbar_child_image_riv);
            childImageView.mutateBackground(true);
            childImageView.setOval(true);
            childImageView.setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.white, null));
            LinearLayout childTabLayout = (LinearLayout) findViewById(com.galdalia.security.R.id.admin_toolbar_child_tab_ll);
            toolbar.setTitle("");
            invalidateOptionsMenu();
            ((NotificationIcon) findViewById(com.galdalia.security.R.id.admin_toolbar_notification_iv)).setVisibility(8);
            familyTitleView.setVisibility(8);
            titleView.setVisibility(8);
            FrameLayout container = (FrameLayout) findViewById(com.galdalia.security.R.id.admin_container);
            RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) container.getLayoutParams();
            containerParams.addRule(3, com.galdalia.security.R.id.admin_header_ll);
            container.setLayoutParams(containerParams);
            LinearLayout header = (LinearLayout) findViewById(com.galdalia.security.R.id.admin_header_ll);
            header.setBackgroundResource(com.galdalia.security.R.drawable.toolbar_gradient);
            ViewGroup.LayoutParams headerParams = header.getLayoutParams();
            // The child header always uses the full 180 dp height, whatever the sync state.
            headerParams.height = (int) TypedValue.applyDimension(1, 180.0F, getResources().getDisplayMetrics());
            header.setLayoutParams(headerParams);
            childListRecyclerView.setVisibility(8);
            childTabLayout.setVisibility(0);
            childImageView.setVisibility(0);
            childImageView.setImageDrawable(drawable);
            childTitleView.setVisibility(0);
            childTitleView.setText(title);
        } else if (section == 3) {
            showSimpleHeader(item.title);
        } else if (section == 5) {
            showSimpleHeader(item.title);
        } else if (section == 4) {
            showSimpleHeader(item.title);
        } else if (section == 6) {
            showSimpleHeader(item.title);
        } else if (section == 9) {
            showSimpleHeader(getString(com.galdalia.security.R.string.notifications));
        }
    }

    /**
     * Runs only one count task at a time; a request made while a task is running is dropped rather
     * than queued. A finished AsyncTask cannot run again, so a new instance is made.
     */
    public final void refreshNotificationCount() {
        AsyncTask task = notificationCountTask;
        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
            (notificationCountTask = new NotificationCountTask(toolbarNotificationIcon, drawerNotificationIcon))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Rebuilds the drawer and the toolbar child list from the database, then restores the
     * selection and swaps the home fragment if the child count crossed zero. With an account and
     * two children the drawer reads: 0 account, 1 family, 2 and 3 children, 4 separator, 5
     * notifications, 6 places, 7 settings, 8 FAQ. Without an account every position shifts down by
     * one.
     */
    public final void refreshDrawer() {
        children = DataStore.listDevicesWithMembers(this);
        ArrayList<NavigationItem> items = new ArrayList<>();
        ArrayList<IconItem> childList = new ArrayList<>();
        Long accountId = DataStore.findAccountId(this, AppPreferences.getAccountEmail(this));
        if (accountId != null) {
            Admin account = DataStore.getAdminByAccountId(this, accountId);
            if (account != null) {
                byte[] image = account.photo;
                if (image != null) {
                    items.add(new NavigationItem(account.name, account.email, image, 0, true, false, -1L, 0));
                } else {
                    items.add(new NavigationItem(account.name, account.email, com.galdalia.security.R.drawable.ic_users_white,
                            com.galdalia.security.R.drawable.ic_users_white, 0, true, false, -1L, 0));
                }
            }
        }
        items.add(new NavigationItem(getResources().getString(com.galdalia.security.R.string.my_family), null,
                com.galdalia.security.R.drawable.ic_family, com.galdalia.security.R.drawable.ic_family, 0, false, false,
                -1L, 1));
        // Drawer rows and toolbar child items are added in the same order, so both lists show
        // children in database order.
        for (SessionState device : children) {
            Member profile = DataStore.getMemberByDeviceId(device.startTime, this);
            byte[] image = profile.photo;
            if (image != null) {
                items.add(new NavigationItem(device.token, null, image, 0, false, false, device.startTime, 2));
                childList.add(new IconItem(device.token, profile.photo, device.startTime));
            } else {
                items.add(new NavigationItem(device.token, null, com.galdalia.security.R.drawable.ic_default_member, 0, 0, false,
                        false, device.startTime, 2));
                childList.add(new IconItem(device.token, com.galdalia.security.R.drawable.ic_default_member, device.startTime));
            }
        }
        items.add(new NavigationItem(null, null, 0, 0, 0, false, true, -1L, 0));
        items.add(new NavigationItem(getResources().getString(com.galdalia.security.R.string.notifications),
                drawerNotificationIcon, 9));
        items.add(new NavigationItem(getResources().getString(com.galdalia.security.R.string.places), null,
                com.galdalia.security.R.drawable.ic_place, com.galdalia.security.R.drawable.ic_place, 0, false, false, -1L,
                3));
        items.add(new NavigationItem(getResources().getString(com.galdalia.security.R.string.settings), null,
                com.galdalia.security.R.drawable.ic_settings, com.galdalia.security.R.drawable.ic_settings, 0, false, false,
                -1L, 4));
        items.add(new NavigationItem(getResources().getString(com.galdalia.security.R.string.faq), null,
                com.galdalia.security.R.drawable.ic_faq, com.galdalia.security.R.drawable.ic_faq, 0, false, false, -1L, 6));
        // Contents are replaced in place because both adapters hold these exact list instances.
        drawerItems.clear();
        drawerItems.addAll(items);
        drawerAdapter.notifyDataSetChanged();
        childItems.clear();
        childItems.addAll(childList);
        childListAdapter.notifyDataSetChanged();
        int section = currentSection;
        long deviceId = selectedDeviceId;
        int deviceMissing = 0;
        // Section 2 reselects by device id because child rows move when children are added or
        // removed. Section 7 keeps the old selectedPosition. Any other section is looked up again
        // by type.
        if (section != 2) {
            if (section != 7) {
                selectedPosition = drawerAdapter.findPositionOf(section);
            }
            NavigationDrawerAdapter adapter = drawerAdapter;
            adapter.selectedPosition = selectedPosition;
            adapter.notifyDataSetChanged();
        } else {
            selectDevice(deviceId, false);
        }
        homeFragment: {
            // Until one of the syncs is done, the home state is left untouched and only a
            // collapsed, empty family header is shown.
            if (!AppPreferences.isInitialSyncDone(this) && !AppPreferences.isMandatorySyncDone(this)) {
                showFamilyHeader("", false);
            } else {
                // noChildren is tri-state: null until the first refresh after sync, then TRUE or
                // FALSE. A fragment swap happens only when the value changes, so repeated
                // refreshes with the same child count do not rebuild the home screen.
                if (children.size() > 0) {
                    Boolean noChildLinked = noChildren;
                    if (noChildLinked == null || noChildLinked) {
                        noChildren = Boolean.FALSE;
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        NoChildLinkedFragment noChildFragment = (NoChildLinkedFragment) fragmentManager
                                .findFragmentByTag("NoChildLinkedFragmentTag");
                        if (noChildFragment != null) {
                            // The fragment for the other state is removed so its tag lookup will
                            // not find a stale instance later.
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.remove(noChildFragment);
                            transaction.commit();
                        }
                        // The new home fragment is shown only while home is the current section;
                        // otherwise it appears the next time home is opened.
                        if (currentSection == 1) {
                            showLandingPage();
                            int position = findItemPosition(currentSection);
                            updateHeader(drawerItems.get(position));
                        }
                        break homeFragment;
                    }
                }
                if (children.size() == 0) {
                    Boolean noChildLinked = noChildren;
                    if (noChildLinked == null || !noChildLinked) {
                        noChildren = Boolean.TRUE;
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        LandingPageAdminFragment landingFragment = (LandingPageAdminFragment) fragmentManager
                                .findFragmentByTag("LandingPageAdminFragmentTag");
                        if (landingFragment != null) {
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.remove(landingFragment);
                            transaction.commit();
                        }
                        if (currentSection == 1) {
                            showNoChildLinked();
                            int position = findItemPosition(currentSection);
                            updateHeader(drawerItems.get(position));
                        }
                    }
                }
            }
        }
        // Checks that the selected child still exists. An iOS child whose supervised flag changed
        // gets its fragment rebuilt. A child that disappeared is popped off the back stack, and
        // the screen goes home.
        if (selectedDeviceId != 0L) {
            deviceMissing = 1;
            for (int i = 0; i < children.size() && deviceMissing != 0; i++) {
                SessionState device = children.get(i);
                if (device.startTime == selectedDeviceId) {
                    // Only iOS devices have their fragment rebuilt on a supervised change.
                    if (device.locale.contains("iOS") && device.pending.booleanValue() != selectedSupervised) {
                        recreateChildFragment = true;
                        selectedSupervised = device.pending;
                        showChildFragment(selectedDeviceId);
                    }
                    deviceMissing = 0;
                }
            }
            if (deviceMissing != 0) {
                getSupportFragmentManager().popBackStack();
                selectedDeviceId = 0L;
            }
        }
        if (deviceMissing != 0) {
            showHome();
        }
        refreshNotificationCount();
    }

    @Override
    public void onChildClicked(long deviceId) {
        selectDevice(deviceId, true);
    }

    @Override
    public void onChildMarkerClick(long sessionId) {
        selectDevice(sessionId, true);
    }

    @Override
    public void onDataChanged() {
        refreshNotificationCount();
    }

    @Override
    public void showWaypointHelp() {
        waypointHelpLayout.setVisibility(0);
    }

    /**
     * Reuses the cache already held by the cache fragment, creating one only the first time, so a
     * recreated activity keeps its bitmaps.
     */
    @Override
    public void clear() {
        AppUsageCacheFragment cacheFragment = AppUsageCacheFragment.obtain(getSupportFragmentManager());
        if ((bitmapCache = cacheFragment.cache) == null) {
            cacheFragment.cache = bitmapCache = new BitmapCache<>();
        }
    }

    @Override
    public void put(String key, Bitmap bitmap) {
        BitmapValue entry = new BitmapValue(bitmap);
        BitmapCache<String, BitmapValue> cache = bitmapCache;
        // The first bitmap stored under a key wins; later puts for the same key are ignored.
        if (cache.cache.get(key) == null) {
            cache.cache.put(key, entry);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof NotificationsFragment) {
            NotificationsFragment notificationsFragment = (NotificationsFragment) fragment;
            // A weak reference, so the fragment does not keep a destroyed activity alive.
            notificationsFragment.listenerRef = new WeakReference<>(this);
        }
    }

    /**
     * Back on home closes the activity. On any other section it hides the help overlays and
     * returns home instead of unwinding the fragment back stack one entry at a time.
     */
    @Override
    public void onBackPressed() {
        if (currentSection == 1) {
            finish();
        } else {
            if (applicationListHelpLayout.isShown()) {
                applicationListHelpLayout.setVisibility(8);
            }
            if (waypointHelpLayout.isShown()) {
                waypointHelpLayout.setVisibility(8);
            }
            showHome();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ActionBarDrawerToggle toggle = drawerToggle;
        if (toggle != null) {
            toggle.onConfigurationChanged(configuration);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(com.galdalia.security.R.layout.activity_admin);
        // The window insets listener API exists from API 20.
        if (Build.VERSION.SDK_INT >= 20) {
            ViewGroup.LayoutParams layoutParams = ((Space) findViewById(com.galdalia.security.R.id.status_bar_space))
                    .getLayoutParams();
            getWindow().getDecorView().findViewById(android.R.id.content)
                    .setOnApplyWindowInsetsListener(new InsetsHeightListener(layoutParams));
        }
        drawerRecyclerView = (RecyclerView) findViewById(com.galdalia.security.R.id.left_drawer_rv);
        drawerItems = new ArrayList<>();
        NavigationDrawerAdapter.NavigationHolder.NavigationHolderListener itemClickListener = new AdminDrawerListener();
        drawerAdapter = new NavigationDrawerAdapter(this, drawerItems, itemClickListener);
        // Orientation 1 is vertical for the drawer list; the toolbar child list below uses 0,
        // horizontal.
        LinearLayoutManager drawerLayoutManager = new LinearLayoutManager(this, 1, false);
        drawerRecyclerView.setLayoutManager(drawerLayoutManager);
        drawerRecyclerView.setAdapter(drawerAdapter);
        childListRecyclerView = (RecyclerView) findViewById(com.galdalia.security.R.id.admin_toolbar_child_list_rv);
        childItems = new ArrayList<>();
        IconListAdapter adapter = new IconListAdapter(this, childItems);
        childListAdapter = adapter;
        adapter.listener = this;
        LinearLayoutManager childLayoutManager = new LinearLayoutManager(this, 0, false);
        childListRecyclerView.setLayoutManager(childLayoutManager);
        childListRecyclerView.setAdapter(childListAdapter);
        toolbar = (Toolbar) findViewById(com.galdalia.security.R.id.admin_toolbar);
        DrawerLayout layout = drawerLayout = (DrawerLayout) findViewById(com.galdalia.security.R.id.drawer_layout);
        ActionBarDrawerToggle toggle = drawerToggle = new ActionBarDrawerToggle(this, layout, toolbar, 0, 0) {
            @Override
            public void onDrawerOpened(View view) {
                AdminActivity activity = AdminActivity.this;
                // Hides the soft keyboard when the drawer opens so it does not cover the drawer.
                View decorView = activity.getWindow().getDecorView();
                ((InputMethodManager) activity.getSystemService("input_method"))
                        .hideSoftInputFromWindow(decorView.getWindowToken(), 0);
                super.onDrawerOpened(view);
            }

            @Override
            public void onDrawerSlide(View view, float slideOffset) {
                super.onDrawerSlide(view, slideOffset);
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                // Opens the section picked in the drawer once the drawer has closed
                AdminActivity activity = AdminActivity.this;
                if (activity.drawerItemPending) {
                    activity.drawerItemPending = false;
                    NavigationDrawerAdapter drawer = activity.drawerAdapter;
                    NavigationItem item = drawer.items.get(drawer.selectedPosition);
                    int section = activity.currentSection;
                    // Share (7) and call (8) are actions rather than screens, so they keep the
                    // current header.
                    if (section != 7 && section != 8) {
                        activity.updateHeader(item);
                    }
                    int selectedSection = activity.currentSection;
                    if (selectedSection == 1) {
                        Boolean noChildLinked = activity.noChildren;
                        if (noChildLinked != null && !noChildLinked) {
                            activity.showLandingPage();
                        } else {
                            activity.showNoChildLinked();
                        }
                    } else if (selectedSection == 2) {
                        activity.showChildFragment(activity.selectedDeviceId);
                    } else if (selectedSection == 9) {
                        activity.showNotifications();
                    } else if (selectedSection == 3) {
                        // Sections 3 to 6 reuse an existing fragment found by tag, and push a back
                        // stack entry each time.
                        activity.currentSection = 3;
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        WaypointListFragment waypointFragment = (WaypointListFragment) fragmentManager
                                .findFragmentByTag("WayPointListFragmentTag");
                        if (waypointFragment == null) {
                            waypointFragment = new WaypointListFragment();
                        }
                        waypointFragment.pickMode = false;
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(com.galdalia.security.R.id.admin_container, waypointFragment,
                                "WayPointListFragmentTag");
                        transaction.addToBackStack("WayPointListFragmentTag");
                        transaction.commit();
                    } else if (selectedSection == 4) {
                        activity.currentSection = 4;
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        SettingsFragment settingsFragment = (SettingsFragment) fragmentManager
                                .findFragmentByTag("SettingsFragmentTag");
                        SettingsFragment fragment = settingsFragment == null ? new SettingsFragment() : settingsFragment;
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(com.galdalia.security.R.id.admin_container, fragment, "SettingsFragmentTag");
                        transaction.addToBackStack("SettingsFragmentTag");
                        transaction.commit();
                    } else if (selectedSection == 5) {
                        activity.currentSection = 5;
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        InAppBillingFragment billingFragment = (InAppBillingFragment) fragmentManager
                                .findFragmentByTag("InAppBillingFragmentTag");
                        InAppBillingFragment fragment = billingFragment == null ? new InAppBillingFragment()
                                : billingFragment;
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(com.galdalia.security.R.id.admin_container, fragment,
                                "InAppBillingFragmentTag");
                        transaction.addToBackStack("InAppBillingFragmentTag");
                        transaction.commit();
                    } else if (selectedSection == 6) {
                        activity.currentSection = 6;
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        FaqFragment faqFragment = (FaqFragment) fragmentManager.findFragmentByTag("FaqFragment");
                        FaqFragment fragment = faqFragment == null ? new FaqFragment() : faqFragment;
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        transaction.replace(com.galdalia.security.R.id.admin_container, fragment, "FaqFragment");
                        transaction.addToBackStack("FaqFragment");
                        transaction.commit();
                    } else if (selectedSection == 7) {
                        // After the share action, the section and drawer highlight go back to what
                        // they were before.
                        activity.currentSection = activity.previousSection;
                        NavigationDrawerAdapter adapter = activity.drawerAdapter;
                        adapter.selectedPosition = activity.selectedPosition;
                        adapter.notifyDataSetChanged();
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        View titleView = activity.getLayoutInflater()
                                .inflate(com.galdalia.security.R.layout.dialog_share_title, null);
                        ((TextView) titleView.findViewById(com.galdalia.security.R.id.dialog_share_title_tv))
                                .setText(activity.getResources().getString(com.galdalia.security.R.string.share));
                        builder.setCustomTitle(titleView);
                        ShareListAdapter shareAdapter = new ShareListAdapter(activity.getApplicationContext(), 0);
                        // The option for that package is offered only when it is installed.
                        if (DeviceUtils.isPackageInstalled(activity, "com.whatsapp")) {
                            shareAdapter.add(new ShareListAdapter.ShareOption(com.galdalia.security.R.drawable.ic_whatsapp,
                                    activity.getResources().getString(com.galdalia.security.R.string.whatsapp)));
                        }
                        shareAdapter.add(new ShareListAdapter.ShareOption(com.galdalia.security.R.drawable.ic_twitter,
                                activity.getResources().getString(com.galdalia.security.R.string.twitter)));
                        PackageManager packageManager = activity.getApplicationContext().getPackageManager();
                        Intent intent = new Intent("android.intent.action.SENDTO");
                        intent.setData(Uri.parse("mailto:"));
                        // E-mail is offered only when some app handles mailto: links.
                        if (packageManager.queryIntentActivities(intent, 0).size() > 0) {
                            shareAdapter.add(new ShareListAdapter.ShareOption(com.galdalia.security.R.drawable.ic_mail,
                                    activity.getResources().getString(com.galdalia.security.R.string.email)));
                        }
                        shareAdapter.add(new ShareListAdapter.ShareOption(com.galdalia.security.R.drawable.ic_share_others,
                                activity.getResources().getString(com.galdalia.security.R.string.other)));
                        ShareChoiceListener clickListener = new ShareChoiceListener(activity, shareAdapter);
                        builder.setAdapter(shareAdapter, clickListener);
                        (activity.shareDialog = builder.create()).show();
                    } else if (selectedSection == 8) {
                        // The call action also restores the previous section and highlight.
                        // Without a dialer app the exception is swallowed and nothing else
                        // happens.
                        activity.currentSection = activity.previousSection;
                        NavigationDrawerAdapter adapter = activity.drawerAdapter;
                        adapter.selectedPosition = activity.selectedPosition;
                        adapter.notifyDataSetChanged();
                        try {
                            Uri uri = Uri.parse("tel:555010000");
                            Intent intent = new Intent("android.intent.action.DIAL", uri);
                            AdminActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {}
                    }
                }
            }
        };
        drawerLayout.addDrawerListener(toggle);
        setSupportActionBar(toolbar);
        ActionBar bar = getSupportActionBar();
        actionBar = bar;
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // Synced again in onPostCreate, once any saved drawer state has been restored.
        drawerToggle.syncState();
        (applicationListHelpLayout = (RelativeLayout) findViewById(com.galdalia.security.R.id.admin_application_list_help))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing the application list help records the flag, so
                // showApplicationListHelp will not show it again. The waypoint help has no such
                // flag.
                AppPreferences.setApplicationListHelpDisplayed(AdminActivity.this, true);
                AdminActivity.this.applicationListHelpLayout.setVisibility(8);
            }
        });
        (waypointHelpLayout = (LinearLayout) findViewById(com.galdalia.security.R.id.admin_waypoint_help))
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdminActivity.this.waypointHelpLayout.setVisibility(8);
            }
        });
        Bundle extras = getIntent().getExtras();
        showNotificationsPending = false;
        if (extras != null) {
            // -1 means "no device requested"; onPostResume uses this sentinel.
            deviceToDisplay = extras.getLong("extra_display_device", -1L);
            handleExtras(extras);
        }
        toolbarNotificationIcon = (NotificationIcon) findViewById(com.galdalia.security.R.id.admin_toolbar_notification_iv);
        // The drawer icon is a standalone view that is handed to the drawer's notifications row.
        drawerNotificationIcon = new NotificationIcon(this);
    }

    /**
     * The cache is cleared and its holder fragment removed here. commitAllowingStateLoss is needed
     * because the activity's state may already be saved by the time it is destroyed.
     */
    @Override
    public void onDestroy() {
        AsyncTask task = notificationCountTask;
        if (task != null) {
            task.cancel(true);
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        AppUsageCacheFragment cacheFragment = (AppUsageCacheFragment) fragmentManager
                .findFragmentByTag(AppUsageCacheFragment.CLASS_NAME);
        BitmapCache<String, BitmapValue> cache = bitmapCache;
        if (cache != null) {
            cache.clear();
            bitmapCache = null;
        }
        if (cacheFragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(cacheFragment);
            transaction.commitAllowingStateLoss();
        }
        super.onDestroy();
        // Dismisses the progress dialog so its window is not leaked by the destroyed activity.
        ProgressDialog dialog = progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A new intent first clears any earlier pending request, then reads its own extras.
        showNotificationsPending = false;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                deviceToDisplay = extras.getLong("extra_display_device", -1L);
                handleExtras(extras);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBarDrawerToggle toggle = drawerToggle;
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so sync broadcasts only reach a visible
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        Dialog dialog = shareDialog;
        if (dialog != null && dialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        super.onPostCreate(bundle);
        ActionBarDrawerToggle toggle = drawerToggle;
        if (toggle != null) {
            toggle.syncState();
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // A requested device takes priority over the notifications request. The device id is
        // consumed once by resetting it to -1. The notifications flag stays set, but
        // showNotificationsSection does nothing while that row is already selected.
        long deviceId = deviceToDisplay;
        if (deviceId != -1L) {
            selectDevice(deviceId, true);
            deviceToDisplay = -1L;
        } else if (showNotificationsPending) {
            showNotificationsSection();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unregistered users go to registration. Nothing else, including the receiver
        // registration, happens on that path.
        if (!AppPreferences.isConfigured(this)) {
            startRegistration();
        } else {
            // Blocks the screen with a non-cancellable dialog until a sync is done; the receiver
            // dismisses it when a sync broadcast arrives.
            if (!AppPreferences.isInitialSyncDone(this) && !AppPreferences.isMandatorySyncDone(this)) {
                ProgressDialog dialog = progressDialog;
                if (dialog == null || !dialog.isShowing()) {
                    (progressDialog = new ProgressDialog(this)).setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setMessage(getResources().getString(com.galdalia.security.R.string.synchronizing));
                    progressDialog.show();
                }
            } else {
                ProgressDialog dialog = progressDialog;
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
            refreshDrawer();
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction("mandatory_sync_done");
            filter.addAction("initial_sync_done");
            filter.addAction("device_synchronized");
            filter.addAction("admin_synchronized");
            filter.addAction("order_synchronized");
            filter.addAction("call_logs_synchronized");
            filter.addAction("member_synchronized");
            filter.addAction("new_notification");
            broadcastManager.registerReceiver(syncReceiver, filter);
            // Metadata download and scheduled tasks start only after the mandatory sync.
            if (AppPreferences.isMandatorySyncDone(this)) {
                Intent intent = new Intent(this, SynchronizerService.class);
                intent.setAction("download_metadata");
                intent.putExtra("extra_sync_source", "1");
                SynchronizerService.start(this, intent);
                TaskScheduler.scheduleAll(getApplicationContext());
            }
        }
    }

    @Override
    public void onFaqAction() {
        showHome();
    }

    @Override
    public Bitmap get(String key) {
        // Returns null when the key is absent. bitmapCache must be set first (see
        // clear).
        BitmapValue entry = (BitmapValue) bitmapCache.cache.get(key);
        if (entry != null) {
            return entry.bitmap;
        }
        return null;
    }

    /**
     * Only "notifications_view" is recognised, compared ignoring case. Other values are ignored,
     * and the flag is only ever set here, never cleared.
     */
    public final void handleExtras(Bundle bundle) {
        String view = bundle.getString("extra_display_view", null);
        if (view != null && view.equalsIgnoreCase("notifications_view")) {
            showNotificationsPending = true;
        }
    }

    /**
     * Each child has its own tag with its device id appended, so switching children finds each
     * child's own fragment. recreateChildFragment forces a fresh fragment once, then resets
     * itself.
     */
    public final void showChildFragment(long deviceId) {
        currentSection = 2;
        FragmentManager fragmentManager = getSupportFragmentManager();
        SessionState device = DataStore.getDevice(this, deviceId);
        if (device != null) {
            selectedSupervised = device.pending;
        }
        Fragment fragment = (ChildAdminFragment) fragmentManager.findFragmentByTag("ChildAdminFragmentTag" + deviceId);
        if (fragment != null && recreateChildFragment) {
            recreateChildFragment = false;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
            fragment = null;
        }
        if (fragment == null) {
            fragment = new ChildAdminFragment();
            Bundle arguments = new Bundle();
            arguments.putLong("extra_device_id", deviceId);
            fragment.setArguments(arguments);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(com.galdalia.security.R.id.admin_container, fragment, "ChildAdminFragmentTag" + deviceId);
        transaction.addToBackStack("ChildAdminFragmentTag" + deviceId);
        transaction.commit();
    }

    public final void showLandingPage() {
        currentSection = 1;
        FragmentManager fragmentManager = getSupportFragmentManager();
        LandingPageAdminFragment landingFragment = (LandingPageAdminFragment) fragmentManager
                .findFragmentByTag("LandingPageAdminFragmentTag");
        LandingPageAdminFragment fragment = landingFragment == null ? new LandingPageAdminFragment() : landingFragment;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(com.galdalia.security.R.id.admin_container, fragment, "LandingPageAdminFragmentTag");
        transaction.addToBackStack("LandingPageAdminFragmentTag");
        transaction.commit();
    }

    @Override
    public void showApplicationListHelp() {
        if (!getSharedPreferences("com.sollator", 0).getBoolean("applicationlisthelpdisplayed", false)) {
            applicationListHelpLayout.setVisibility(0);
        }
    }

    public final void showNoChildLinked() {
        currentSection = 1;
        FragmentManager fragmentManager = getSupportFragmentManager();
        NoChildLinkedFragment noChildFragment = (NoChildLinkedFragment) fragmentManager
                .findFragmentByTag("NoChildLinkedFragmentTag");
        NoChildLinkedFragment fragment = noChildFragment == null ? new NoChildLinkedFragment() : noChildFragment;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(com.galdalia.security.R.id.admin_container, fragment, "NoChildLinkedFragmentTag");
        transaction.addToBackStack("NoChildLinkedFragmentTag");
        transaction.commit();
    }

    public final void showNotifications() {
        currentSection = 9;
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = NotificationsFragment.TAG;
        NotificationsFragment notificationsFragment = (NotificationsFragment) fragmentManager.findFragmentByTag(tag);
        NotificationsFragment fragment = notificationsFragment == null ? new NotificationsFragment()
                : notificationsFragment;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(com.galdalia.security.R.id.admin_container, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commit();
    }

    /**
     * Returns the first row of the given type. If none matches it returns 0, the same as a match
     * at row 0.
     */
    public final int findItemPosition(int type) {
        int found = 0;
        int position = 0;
        for (int i = 0; i < drawerItems.size() && found == 0; i++) {
            if (drawerItems.get(i).itemId == type) {
                found = 1;
                position = i;
            }
        }
        return position;
    }

    /**
     * Highlights the drawer row whose device id matches. With open=false only the highlight and
     * selectedPosition move. With open=true the child screen and header change too, and
     * selectedDeviceId is set. If no row matches, nothing changes.
     */
    public final void selectDevice(long deviceId, boolean open) {
        int i = 0;
        while (i < drawerAdapter.items.size()) {
            NavigationItem item = drawerAdapter.items.get(i);
            if (item.itemTag != deviceId) {
                i++;
                continue;
            }
            NavigationDrawerAdapter adapter = drawerAdapter;
            adapter.selectedPosition = i;
            adapter.notifyDataSetChanged();
            if (open) {
                showChildFragment(deviceId);
                updateHeader(item);
                selectedDeviceId = deviceId;
            }
            selectedPosition = i;
            break;
        }
    }

    /**
     * Does nothing when the family row is already selected, so repeated calls do not push
     * duplicate home fragments. Which home fragment appears depends on noChildren, where null
     * counts as "no children".
     */
    public void showHome() {
        int position = drawerAdapter.findPositionOf(1);
        if (selectedPosition != position) {
            NavigationDrawerAdapter adapter = drawerAdapter;
            adapter.selectedPosition = position;
            adapter.notifyDataSetChanged();
            Boolean noChildLinked = noChildren;
            if (noChildLinked != null && !noChildLinked) {
                showLandingPage();
            } else {
                showNoChildLinked();
            }
            updateHeader(drawerAdapter.items.get(position));
            selectedPosition = position;
        }
    }

    @Override
    public void onLandingPageReady() {}

    @Override
    public void onSyncStateChanged() {}

    /**
     * Handles a tap on a drawer row: keeps the row's section (and a child row's device), moves the
     * highlight and closes the drawer; onDrawerClosed then opens the section. Share (7) and call
     * (8) leave selectedPosition as it was, so onDrawerClosed can restore it.
     */
    public class AdminDrawerListener implements NavigationDrawerAdapter.NavigationHolder.NavigationHolderListener {
        public void onSelectItem(View view) {
            int position = drawerRecyclerView.getChildAdapterPosition(view);
            NavigationItem item = drawerItems.get(position);
            previousSection = currentSection;
            currentSection = item.itemId;
            if (item.itemId == 2) {
                selectedDeviceId = item.itemTag;
            }
            if (item.itemId != 7 && item.itemId != 8) {
                selectedPosition = position;
            }
            drawerAdapter.selectedPosition = position;
            drawerAdapter.notifyDataSetChanged();
            drawerItemPending = true;
            drawerLayout.closeDrawers();
        }
    }

    /**
     * Counts unread notifications off the main thread and writes the count to both icons. The
     * icons are held weakly so the task does not keep them alive.
     */
    public class NotificationCountTask extends AsyncTask {
        public WeakReference<NotificationIcon> toolbarIconRef;
        public WeakReference<NotificationIcon> drawerIconRef;

        public NotificationCountTask(NotificationIcon toolbarIcon, NotificationIcon drawerIcon) {
            toolbarIconRef = new WeakReference<>(toolbarIcon);
            drawerIconRef = new WeakReference<>(drawerIcon);
        }

        @Override
        public Object doInBackground(Object[] params) {
            DataStore.openDatabase(AdminActivity.this);
            String[] columns = {"Count(1)"};
            // Counts unread notifications that have not been deleted
            Cursor cursor = DataStore.database.query("Notification", columns, "Read = 0 AND DeletionTime IS NULL", null,
                    null, null, null);
            // An empty result gives 0.
            long count = cursor.moveToNext() ? cursor.getLong(0) : 0L;
            cursor.close();
            DataStore.closeDatabase();
            return new Long(count);
        }

        @Override
        public void onPostExecute(Object result) {
            Long count = (Long) result;
            WeakReference<NotificationIcon> toolbarIcon = toolbarIconRef;
            if (toolbarIcon != null) {
                toolbarIcon.get().setCount(count.intValue());
            }
            WeakReference<NotificationIcon> drawerIcon = drawerIconRef;
            if (drawerIcon != null) {
                drawerIcon.get().setCount(count.intValue());
            }
        }
    }
}
