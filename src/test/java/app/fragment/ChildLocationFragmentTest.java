package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galdalia.security.R;
import com.google.android.gms.maps.model.Marker;
import com.sollator.activity.AdminActivity;
import com.sollator.activity.ConsoleFixture;
import com.sollator.service.SynchronizerService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChildLocationFragmentTest extends MapFixture {

    /** The console after the sync, with the child's row picked in the drawer: its first tab. */
    private static ChildLocationFragment locationTab() throws Exception {
        return locationTab(ConsoleFixture.syncedAdmin());
    }

    private static ChildLocationFragment locationTab(AdminActivity activity) {
        ConsoleFixture.openSection(activity, 2);
        ChildAdminFragment child = (ChildAdminFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.admin_container);
        child.tabLayout.getTabAt(ChildAdminFragment.FIRST_TAB).select();
        ConsoleFixture.idle();
        return (ChildLocationFragment) child.pagerAdapter.fragments.get(ChildAdminFragment.FIRST_TAB);
    }

    @Test
    public void theTabShowsTheLastLocationAndItsAddress() throws Exception {
        MapFixture.locations(account, 600, "2024-05-02 09:00:00", 41.3870, 2.1700, "2024-05-02 11:00:00", 40.4170, -3.7036,
                "2024-05-02 13:00:00", 40.4156, -3.7073);
        ChildLocationFragment fragment = locationTab();

        Marker marker = fragment.mapController.markers.get(0);
        assertEquals(40.4156, marker.getPosition().latitude, 1e-9);
        assertEquals(-3.7073, marker.getPosition().longitude, 1e-9);
        assertEquals(20, fragment.mapController.circles.get(0).radius, 0);
        assertEquals("Plaza Mayor, 28012 Madrid, Spain", fragment.addressView.getText().toString());
    }

    @Test
    public void aDayIsGroupedIntoVisitsAndMoves() throws Exception {
        // A stay at Plaza Mayor, a move to Sol, a stay there.
        MapFixture.locations(account, 600, "2024-05-02 09:00:00", 40.4155, -3.7074, "2024-05-02 10:00:00", 40.4155, -3.7074,
                "2024-05-02 10:05:00", 40.4169, -3.7035, "2024-05-02 13:00:00", 40.4170, -3.7036);
        ChildLocationFragment fragment = locationTab();

        List<?> entries = ChildLocationFragment.loadHistoryMarkers(fragment, "2024-05-02", 0);
        assertEquals(3, entries.size());
        ChildLocationFragment.HistoryEntry first = (ChildLocationFragment.HistoryEntry) entries.get(0);
        ChildLocationFragment.HistoryEntry move = (ChildLocationFragment.HistoryEntry) entries.get(1);
        ChildLocationFragment.HistoryEntry second = (ChildLocationFragment.HistoryEntry) entries.get(2);
        assertEquals(1, first.visitCount);
        assertEquals(40.4155, first.latitude, 1e-9);
        assertEquals(-1, move.visitCount);
        assertEquals("2024-05-02 10:00:00", move.startTime);
        assertEquals("2024-05-02 10:05:00", move.endTime);
        assertEquals(2, second.visitCount);
        assertEquals(40.4169, second.latitude, 1e-9);
        assertEquals("2024-05-02 10:05:00", second.startTime);
        assertEquals("2024-05-02 13:00:00", second.endTime);
    }

    /** Taps the child's first app in the rules tab: the screen it asked for, or null. */
    private static Intent tapAnApp(AdminActivity admin) {
        ChildAdminFragment child = (ChildAdminFragment) locationTab(admin).getParentFragment();
        child.tabLayout.getTabAt(2).select();
        ConsoleFixture.idle();
        ChildAppListFragment apps = (ChildAppListFragment) child.getChildFragmentManager()
                .findFragmentByTag("ApplicationListFragmentTag");
        assertTrue(apps.getView().isShown());
        apps.appList.performItemClick(null, 0, 0);
        return shadowOf(admin).getNextStartedActivity();
    }

    /** The location tab after a tap on History. */
    private static ChildLocationFragment tapHistory(AdminActivity admin) {
        ChildLocationFragment location = locationTab(admin);
        location.historyButton.performClick();
        return location;
    }

    @Test
    public void theFreePlanKeepsHistoryAndAppRulesClosedUntilAPaidPlanIsSynced() throws Exception {
        account.rows("Application").add(new JSONObject().put("Id", 20).put("DeviceId", 600).put("CreationTime", 0)
                .put("LastModificationTime", 0).put("AppIdentifier", "com.games").put("Name", "Games"));
        AdminActivity admin = ConsoleFixture.syncedAdmin();
        assertNull(tapAnApp(admin));
        assertFalse(tapHistory(admin).historyMode);
        // Back on the rules tab, its app list shows again; Home, then the child's row, reopens the tabs.
        assertNull(tapAnApp(admin));
        locationTab(admin);
        ConsoleFixture.openSection(admin, 9);

        // The plan is paid, and the child called today, while the child's screen stays open.
        account.rows("CallLog").add(ChildConsoleScreensTest.call(1, 1, "600111222", ChildScreensTest.at(0, 9, 0), 65));
        account.order.historyDays = 3;
        account.order.maxApplications = 1;
        account.order.appUsageLimit = 1;
        account.order.callLogLimit = 1;
        account.order.webActivityLimit = 1;
        Robolectric.setupService(SynchronizerService.class).download();
        ConsoleFixture.idle();
        ChildAdminFragment child = (ChildAdminFragment) locationTab(admin).getParentFragment();
        child.tabLayout.getTabAt(1).select();
        ConsoleFixture.idle();
        // The free plan opened the usage tab on web activity; it now shows today.
        ChildWebActivityFragment web = (ChildWebActivityFragment) child.pagerAdapter.fragments.get(1)
                .getChildFragmentManager().findFragmentByTag("ChildWebActivityFragmentTag");
        assertEquals("Today", web.historyNavigation.labelView.getText().toString());
        assertNotNull(tapAnApp(admin));
        assertTrue(tapHistory(admin).historyMode);
    }

    @Test
    public void afterHistoryTheChildsTabsOpenInAnyOrder() throws Exception {
        account.order.historyDays = 7;
        ChildLocationFragment location = tapHistory(ConsoleFixture.syncedAdmin());
        assertTrue(location.historyMode);
        ChildAdminFragment child = (ChildAdminFragment) location.getParentFragment();
        for (int tab : new int[]{1, 2, 0, 2}) {
            child.tabLayout.getTabAt(tab).select();
            ConsoleFixture.idle();
            assertEquals(tab, child.viewPager.getCurrentItem());
        }
    }
}
