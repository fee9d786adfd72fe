/*
 * Shows the admin screen for one child device as a ViewPager with a location page, an optional
 * usage page and an optional rules page, tied to a TabLayout that belongs to the hosting activity.
 * onCreate reads the device id, and onCreateView looks the device up, picks the tab set (no usage
 * page when the device's locale string contains "iOS"), builds the adapter and sets the tab icons.
 * onStart registers a page listener, onResume restores the page, syncs icon highlighting and
 * registers the tab listener that onPause removes. currentTab is the shared state: swipes and tab
 * taps both update it through setCurrentTab.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.sollator.activity.AdminActivity;
import com.sollator.ui.HistoryNavigation;
import com.galdalia.security.R;

import androidx.core.content.ContextCompat;
import app.crash.CrashReporter;
import app.dbutil.ResultLists;
import app.data.AccountLimits;
import app.db.DataStore;
import app.device.SessionState;
import app.dialog.TabPagerAdapter;
import app.util.AnalyticsLogger;
import app.util.AppPreferences;
import engine.util.EnumSupport;

import java.util.ArrayList;
import java.util.List;

public class ChildAdminFragment extends BaseTaggedFragment {
    /**
     * Tab and page indexes used with both TabLayout.getTabAt and the adapter's pages list;
     * FIRST_TAB is 0, assigned in the static block below.
     */
    public static final int FIRST_TAB;
    private static final int SECOND_TAB = 1;
    private static final int THIRD_TAB = 2;

    static {
        FIRST_TAB = 0;
    }

    /**
     * Index of the page last shown. It persists across view re-creation because onCreate retains
     * the instance, and onResume uses it to restore the page.
     */
    public int currentTab = FIRST_TAB;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Read from the "extra_device_id" argument in onCreate and passed to every page; it stays 0 if
     * no arguments were given.
     */
    public long deviceId;
    public TabLayout.OnTabSelectedListener tabChangeListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Read by the adapter constructor, so it must be final before the adapter is built in
     * onCreateView.
     */
    public boolean hasUsageTab = true;
    public boolean hasRulesTab = true;
    /**
     * Set in onCreateView when the device is not in the local database; onResume then pops the
     * back stack and shows home.
     */
    public boolean deviceMissing = false;
    /**
     * Drawable ids indexed by tab position, used only on pre-Lollipop devices. Each array has one
     * entry per tab: 3 in the three-tab layout, 2 in the two-tab layout.
     */
    public int[] selectedTabIcons = null;
    public int[] unselectedTabIcons = null;

    public ChildAdminPagerAdapter pagerAdapter;
    public Listener appListListener;

    /**
     * Builds a fresh drawable from a resource. When selected, it is tinted with the selected-tab
     * color. Otherwise it is an untinted ARGB_8888 copy of the decoded bitmap.
     */
    public final Drawable createTabIcon(int drawableId, boolean selected) {
        Integer color = null;
        if (selected) {
            color = R.color.colorTopTabSelected;
        }

        // Drawing the decoded bitmap onto a new mutable bitmap lets the paint's color filter
        // apply, without touching the decoded original.
        Bitmap original = BitmapFactory.decodeResource(getResources(), drawableId);
        Bitmap bitmap = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // SRC_ATOP paints the color only where the source has pixels, so the icon's shape and
        // transparency are kept.
        if (color != null) {
            PorterDuffColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor(getContext(), color), PorterDuff.Mode.SRC_ATOP);
            paint.setColorFilter(filter);
        }
        canvas.drawBitmap(original, 0, 0, paint);

        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * Highlights or un-highlights the icon of the tab at the given position. From Lollipop on, the
     * existing drawable is tinted or cleared in place. Before Lollipop, the icon is replaced with
     * a new bitmap from selectedTabIcons or unselectedTabIcons, so the index must fit those
     * arrays.
     */
    public final void setTabIconState(int tab, boolean selected) {
        TabLayout.Tab tabRef = tabLayout.getTabAt(tab);
        Drawable drawable = null;
        if (tabRef != null)
            drawable = tabRef.getIcon();
        // A missing tab or a tab without an icon is silently ignored.
        if (drawable == null) return;

        PorterDuff.Mode modeMultiply = PorterDuff.Mode.SRC_ATOP;

        if (selected) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                tabRef.setIcon(createTabIcon(selectedTabIcons[tab], selected));
            } else {
                drawable.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorTopTabSelected), modeMultiply);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                tabRef.setIcon(createTabIcon(unselectedTabIcons[tab], selected));
            } else {
                drawable.clearColorFilter();
            }
        }
    }

    /**
     * Implemented by the hosting activity, as onAttach enforces; called when the rules tab becomes
     * current in the three-tab layout.
     */
    public interface Listener {
        void showApplicationListHelp();
    }

    /**
     * Adapter whose page list is fixed at construction. Page order is location, then usage, then
     * rules, so with hasUsageTab false the list is [location, rules] and index 1 is the rules
     * page.
     */
    public class ChildAdminPagerAdapter extends TabPagerAdapter {
        public List<Fragment> pages = new ArrayList<>();

        /**
         * Reads deviceId, hasUsageTab and hasRulesTab from the enclosing fragment, so those must
         * be set before construction; each page gets its own Bundle holding the device id.
         */
        public ChildAdminPagerAdapter(FragmentManager fm) {
            super(fm);

            Bundle args;

            // add the child location fragment
            Fragment fragment = new ChildLocationFragment();
            args = new Bundle();
            args.putLong("extra_device_id", deviceId);
            fragment.setArguments(args);
            pages.add(fragment);

            // add usage fragment
            if (hasUsageTab) {
                fragment = new ChildPhoneUsageFragment();
                args = new Bundle();
                args.putLong("extra_device_id", deviceId);
                fragment.setArguments(args);
                pages.add(fragment);
            }

            // add device rules fragment
            if (hasRulesTab) {
                fragment = new ChildDeviceRulesFragment();
                args = new Bundle();
                args.putLong("extra_device_id", deviceId);
                fragment.setArguments(args);
                pages.add(fragment);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        /**
         * No titles, so the tabs created by setupWithViewPager show only the icons set in
         * onCreateView.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * POSITION_NONE tells ViewPager to treat every existing item as gone on a data-set change,
         * so pages are re-instantiated rather than reused.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public String getFragmentTag() {
        return "ChildAdminFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // ensure the parent activity implemented the callback interface properly
        try {
            // A context that does not implement Listener fails here, with a message naming the
            // activity.
            appListListener = (Listener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(((Activity) context).toString() + " must implement ChildAdminFragment.Listener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance survives configuration changes, keeping currentTab, deviceId and the tab
        // flags across activity re-creation.
        setRetainInstance(true);

        tagTracking = false;

        // extract device for child from bundle arguments
        Bundle args = getArguments();
        // Without arguments, deviceId keeps its previous value, 0 on a fresh instance.
        if (args != null) deviceId = args.getLong("extra_device_id");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the admin pager layout
        View fragmentView = inflater.inflate(R.layout.fragment_child_admin, container, false);

        // retrieve child device
        SessionState currentDevice = DataStore.getDevice(getContext(), deviceId);
        // A missing device is logged, not fatal. The pager is still built, and onResume then moves to
        // the home item because deviceMissing is set.
        if (currentDevice == null) {
            deviceMissing = true;
            // log the device ids, the device should exist in the local database
            String deviceIdentifier = AppPreferences.getNewDeviceIdentifier(getContext());
            Long adminDeviceId = DataStore.getDeviceIdByIdentifier(getContext(), deviceIdentifier);
            StringBuilder message = new StringBuilder(
                    "Child deviceId: " + deviceId + " Admin deviceId:" + adminDeviceId
                            + " deviceIdentifier:" + deviceIdentifier);
            message.append(" List of devicesId in local database: ");
            // The diagnostic message lists startTime for every device linked to a member, ordered
            // by member name without regard to case, and joined by commas. For example, three rows
            // give "a,b,c" with no trailing comma.
            List<SessionState> deviceList = ResultLists.openAndCreate(getContext());
            Cursor cursor = DataStore.database.
                    rawQuery("SELECT * FROM Device d LEFT JOIN Member m ON d.MemberId = m.Id WHERE d.MemberId " +
                            "IS NOT NULL ORDER BY m.Name COLLATE NOCASE ASC", null);
            // Each row is read with DataStore.readDevice; the cursor is closed before the database
            // is closed.
            while (cursor.moveToNext())
                deviceList.add(DataStore.readDevice(cursor));
            cursor.close();
            DataStore.closeDatabase();
            for (int i = 0; i < deviceList.size(); i++) {
                message.append(deviceList.get(i).startTime);
                if (i + 1 < deviceList.size()) {
                    message.append(",");
                }
            }

            CrashReporter.logException(getContext(), "currentDevice null on ChildAminFragment", message.toString());
        } else if (currentDevice.locale.contains("iOS")) {
            // Two-tab layout: location and rules only.
            hasUsageTab = false;
        }

        // Must come after the hasUsageTab decision above, because the constructor reads it. Pages
        // are kept in the child fragment manager.
        pagerAdapter = new ChildAdminPagerAdapter(getChildFragmentManager());
        viewPager = (RtlViewPager) fragmentView.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        // Every page keeps its view: the rules page's rule screens live in this fragment's manager.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount() - 1);

        // The tab strip lives in the activity's layout, not in this fragment's view.
        // setupWithViewPager creates one tab per adapter page, so tab indexes match page indexes.
        tabLayout = getActivity().findViewById(R.id.admin_toolbar_child_tab_tl);
        tabLayout.setupWithViewPager(viewPager);
        // Three-tab layout: icons for location, usage and rules, all starting un-highlighted.
        if (hasUsageTab) {
            // set icons based on tabs
            tabLayout.getTabAt(FIRST_TAB).setIcon(R.drawable.top_tab_location);
            selectedTabIcons = new int[]{R.drawable.ic_tab_location_selected, R.drawable.ic_tab_deviceuse_selected, R.drawable.ic_tab_device_rules_selected};
            unselectedTabIcons = new int[]{R.drawable.ic_tab_location, R.drawable.ic_tab_deviceuse, R.drawable.ic_tab_device_rules};
            setTabIconState(FIRST_TAB, false);

            tabLayout.getTabAt(SECOND_TAB).setIcon(R.drawable.top_tab_deviceuse);
            setTabIconState(SECOND_TAB, false);

            tabLayout.getTabAt(THIRD_TAB).setIcon(R.drawable.top_tab_rules);
            setTabIconState(THIRD_TAB, false);
        } else {
            selectedTabIcons = new int[]{R.drawable.ic_tab_location_selected, R.drawable.ic_tab_device_rules_selected};
            unselectedTabIcons = new int[]{R.drawable.ic_tab_location, R.drawable.ic_tab_device_rules};
            tabLayout.getTabAt(FIRST_TAB).setIcon(R.drawable.top_tab_location);
            // In the two-tab layout the first tab starts highlighted. In the three-tab layout
            // every tab starts plain, and onResume highlights the selected one.
            setTabIconState(FIRST_TAB, true);

            tabLayout.getTabAt(SECOND_TAB).setIcon(R.drawable.top_tab_rules);
            setTabIconState(SECOND_TAB, false);

            // A retained currentTab of 2 from a three-tab instance would be past the end here.
            // With 2 pages it is clamped to getCount() - 1 = 1, the rules page.
            if (currentTab > SECOND_TAB) {
                currentTab = pagerAdapter.getCount() - 1;
            }
        }

        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each onResume call creates a new listener instance. Without this removal, the list would grow
        // by one listener per call.
        tabLayout.removeOnTabSelectedListener(tabChangeListener);
    }

    @Override
    public void onResume() {

        // onStart has already registered the page listener, so a page change here also goes
        // through setCurrentTab.
        viewPager.setCurrentItem(currentTab);
        super.onResume();
        // Leaves this screen at once when the device lookup failed, hiding either help overlay
        // that is still visible.
        if (deviceMissing) {
            getActivity().getSupportFragmentManager().popBackStack();
            AdminActivity adminActivity = ((AdminActivity) getActivity());
            if (adminActivity.applicationListHelpLayout.isShown())
                adminActivity.applicationListHelpLayout.setVisibility(View.GONE);
            if (adminActivity.waypointHelpLayout.isShown())
                adminActivity.waypointHelpLayout.setVisibility(View.GONE);
            adminActivity.showHome();
        }

        FragmentActivity fragmentActivity = getActivity();
        // In the three-tab layout, index 1 is the usage page, which logs no screen here; index 2
        // is checked only after the SECOND_TAB branch fails.
        if (currentTab == FIRST_TAB) {
            AnalyticsLogger.setScreen(fragmentActivity, "ChildLocationFragment");
        } else if (currentTab == SECOND_TAB && (!hasUsageTab || !hasRulesTab)) {
            AnalyticsLogger.setScreen(fragmentActivity, "ChildSettingsFragment");
        } else if (currentTab == THIRD_TAB) {
            AnalyticsLogger.setScreen(fragmentActivity, "ChildDeviceRulesFragment");
        }

        int selectedTab = tabLayout.getSelectedTabPosition();
        // update icon display state
        if (currentTab != selectedTab) {
            setTabIconState(currentTab, false);
        }
        setTabIconState(selectedTab, true);

        // add tab icon linking to support manually changing
        tabChangeListener = new TabLayout.OnTabSelectedListener() {

            // Clears the tint directly, which assumes every tab has an icon. The location page's
            // button spinner is stopped when leaving that page.
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getIcon().clearColorFilter();
                // tab.getPosition() serves as the page index into pages.
                Fragment fragment = pagerAdapter.pages.get(tab.getPosition());
                if (fragment instanceof ChildLocationFragment) {
                    ((ChildLocationFragment) fragment).stopFabSpinner();
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // update icon display state
                int selectedTab = tabLayout.getSelectedTabPosition();
                // currentTab still holds the previous tab here, because setCurrentTab runs only at
                // the end of this method; that is what lets the old icon be un-highlighted.
                if (currentTab != selectedTab) {
                    setTabIconState(currentTab, false);
                }
                setTabIconState(selectedTab, true);
                // reset the location fragment to its latest view
                ChildLocationFragment locationFragment = (ChildLocationFragment) pagerAdapter.fragments.get(FIRST_TAB);
                if (null != locationFragment) {
                    locationFragment.resetToLatestView();
                    locationFragment.refreshLocation();
                }
                // set the appropriate pager page
                viewPager.setCurrentItem(tab.getPosition());

                // Screen names follow the tapped position. Index 1 means settings in the two-tab
                // layout and the usage page otherwise.
                if (FIRST_TAB == tab.getPosition()) {
                    AnalyticsLogger.setScreen(getActivity(), "ChildLocationFragment");
                } else if (SECOND_TAB == tab.getPosition()) {
                    if (!hasUsageTab || !hasRulesTab) {
                        AnalyticsLogger.setScreen(getActivity(), "ChildSettingsFragment");
                    } else {
                        // make sure the app use fragment displays latest apps
                        ChildPhoneUsageFragment.instanceCount = 0;
                        // Each usage sub-page found by tag in the usage page's child manager, and
                        // having a history navigator, is sent back to its latest data.
                        ChildPhoneUsageFragment childPhoneUsageFragment = (ChildPhoneUsageFragment) pagerAdapter.fragments.get(SECOND_TAB);
                        if (null != childPhoneUsageFragment) {
                            HistoryNavigation historyNavigation;
                            FragmentManager fragmentManager = childPhoneUsageFragment.getChildFragmentManager();
                            ChildAppUseFragment childAppUseFragment =
                                    (ChildAppUseFragment) fragmentManager.findFragmentByTag("ChildAppUseFragmentTag");
                            if (null != childAppUseFragment) {
                                historyNavigation = childAppUseFragment.historyNav;
                                // load the first page (latest data)
                                if (null != historyNavigation) {
                                    historyNavigation.showLatest(childAppUseFragment.getContext());
                                }
                            }
                            ChildCallLogFragment callLogFragment =
                                    (ChildCallLogFragment) fragmentManager.findFragmentByTag("ChildCallLogFragmentTag");
                            if (null != callLogFragment) {
                                historyNavigation = callLogFragment.historyNavigation;
                                // load the first page (latest data)
                                if (null != historyNavigation) {
                                    historyNavigation.showLatest(callLogFragment.getContext());
                                }
                            }
                            ChildWebActivityFragment webActivityFragment =
                                    (ChildWebActivityFragment) fragmentManager.findFragmentByTag("ChildWebActivityFragmentTag");
                            if (null != webActivityFragment) {
                                historyNavigation = webActivityFragment.historyNavigation;
                                // load the first page (latest data)
                                if (null != historyNavigation) {
                                    historyNavigation.showLatest(webActivityFragment.getContext());
                                }
                            }
                        }

                        // A screen is logged only if at least one of the three limits is non-zero.
                        // With limits 0, 0, 0 nothing is logged, and ordinals other than 0 to 2
                        // also log nothing.
                        AccountLimits quota = AppPreferences.getOrderLimits(getContext());
                        int appUse = quota.appUsageLimit;
                        int callLog = quota.callLogLimit;
                        int webActivity = quota.webActivityLimit;

                        if ((appUse != 0 || callLog != 0 || webActivity != 0) && null != childPhoneUsageFragment) {
                            int tabType = EnumSupport.toOrdinal(childPhoneUsageFragment.selectedTab);
                            // The ordinal of the usage page's selected sub-tab picks the name: 0
                            // app use, 1 call log, 2 web activity.
                            switch (tabType) {
                                case 0:
                                    AnalyticsLogger.setScreen(getActivity(), "ChildAppUseFragment");
                                    break;
                                case 1:
                                    AnalyticsLogger.setScreen(getActivity(), "ChildCallLogFragment");
                                    break;
                                case 2:
                                    AnalyticsLogger.setScreen(getActivity(), "ChildWebActivityFragment");
                                    break;
                            }
                        }
                    }
                } else if (THIRD_TAB == tab.getPosition()) {
                    AnalyticsLogger.setScreen(getActivity(), "ChildDeviceRulesFragment");
                }
                // update current tab index
                setCurrentTab(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        tabLayout.addOnTabSelectedListener(tabChangeListener);

        // On resume with the rules tab selected in the three-tab layout, the activity is asked to
        // show the application list help, matching what setCurrentTab does on a switch.
        if (tabLayout.getSelectedTabPosition() == THIRD_TAB &&
                null != appListListener && hasUsageTab && hasRulesTab) {

            if (tabLayout.getSelectedTabPosition() == THIRD_TAB) {
                // notify the listener that the rules tab is selected
                appListListener.showApplicationListHelp();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // register a listener on the view pager change event
        viewPager.removeOnPageChangeListener(pageChangeListener);
        // The listener from an earlier onStart is removed first, so only one stays registered
        // across stop/start cycles.
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentTab(position);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Called from both the page listener and the tab listener. It asks for the help only for index
     * 2 with both optional tabs present; in the two-tab layout the rules page is index 1 and no
     * help is requested.
     */
    public void setCurrentTab(int currentTab) {
        if (null != appListListener && hasUsageTab && hasRulesTab) {
            if (currentTab == THIRD_TAB) {

                appListListener.showApplicationListHelp();

            }
        }

        // update the current tab index
        this.currentTab = currentTab;
    }
}
