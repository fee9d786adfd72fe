package app.fragment;

import static app.notification.StoredNotifications.insert;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galdalia.security.R;

import app.blocklist.BackendFixture;
import app.db.DataStore;
import app.image.ImageCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The parent's screens of one child: usage history, contacts and device settings, on a child
 * (device 9, member Ana) stored in the local database; its usage and contacts come with the sync
 * from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildScreensTest extends BackendFixture {

    /** The console hosts these screens in an activity that keeps the contacts' photos. */
    public static class Host extends FragmentActivity implements ImageCache {
        @Override
        public Bitmap get(String key) {
            return null;
        }

        @Override
        public void put(String key, Bitmap bitmap) {
        }

        @Override
        public void clear() {
        }
    }

    @Before
    public void storeChild() {
        DataStore.openDatabase(context);
        insert("Member", "Id", 4, "AccountId", 1, "CreationTime", 0, "Username", "ana", "Name", "Ana");
        insert("Device", "Id", 9, "MemberId", 4, "UserAgentId", 1, "UserAgentPlatform", "android",
                "UserAgentVersion", "1.90.0", "CreationTime", "2024-05-01 08:00:00", "LastModificationTime", 0,
                "DeviceIdentifier", "abc", "Name", "Ana's phone", "OS", "Android 14");
    }

    @After
    public void close() {
        DataStore.closeDatabase();
    }

    private static <T extends Fragment> T show(T fragment) {
        Bundle args = new Bundle();
        args.putLong("extra_device_id", 9);
        fragment.setArguments(args);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** The server's UTC time of a local hour, daysBack days ago. */
    static String at(int daysBack, int hour, int minute) {
        Calendar local = Calendar.getInstance();
        local.add(Calendar.DAY_OF_YEAR, -daysBack);
        local.set(Calendar.HOUR_OF_DAY, hour);
        local.set(Calendar.MINUTE, minute);
        local.set(Calendar.SECOND, 0);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        return utc.format(local.getTime());
    }

    /** The account's plan, set on the backend stand-in; the test's sync brings it. */
    private void limits(int appUsageLimit) {
        account.order.appUsageLimit = appUsageLimit;
        account.order.callLogLimit = 1;
        account.order.webActivityLimit = 1;
        account.order.historyDays = 7;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Maps used from 10:00 for 30 min and Chat from 9:00 for 10 min today. */
    private void mapsAndChat() throws Exception {
        insert("Application", "Id", 21, "DeviceId", 9, "CreationTime", 0, "LastModificationTime", 0,
                "AppIdentifier", "org.maps", "Name", "Maps");
        insert("Application", "Id", 22, "DeviceId", 9, "CreationTime", 0, "LastModificationTime", 0,
                "AppIdentifier", "org.chat", "Name", "Chat");
        row("ApplicationUse", "Id", 1, "ApplicationId", 21, "CreationTime", 0, "FromDate", at(0, 10, 0), "ThruDate", at(0, 10, 30));
        row("ApplicationUse", "Id", 3, "ApplicationId", 22, "CreationTime", 0, "FromDate", at(0, 9, 0), "ThruDate", at(0, 9, 10));
    }

    @Test
    public void usageTabListsTodaysAppsWhoseSessionsExpandAndTheDayPickerGoesBack() throws Exception {
        limits(1);
        mapsAndChat();
        row("ApplicationUse", "Id", 2, "ApplicationId", 21, "CreationTime", 0, "FromDate", at(0, 12, 0), "ThruDate", at(0, 12, 15));
        row("ApplicationUse", "Id", 4, "ApplicationId", 22, "CreationTime", 0, "FromDate", at(1, 9, 0), "ThruDate", at(1, 9, 20));
        sync();

        ChildPhoneUsageFragment usage = show(new ChildPhoneUsageFragment());
        assertEquals(1, usage.selectedTab);
        ChildAppUseFragment apps = (ChildAppUseFragment) usage.getChildFragmentManager().findFragmentByTag("ChildAppUseFragmentTag");
        ListView list = apps.appUseList;
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Maps", text(row(list, 0), R.id.app_use_list_item_app_name));
        assertEquals("45 min", text(row(list, 0), R.id.app_use_list_item_total_time));
        assertEquals("Chat", text(row(list, 1), R.id.app_use_list_item_app_name));

        View maps = row(list, 0);
        list.performItemClick(maps, 0, 0);
        android.view.ViewGroup sessions = row(list, 0).findViewById(R.id.app_use_list_item_use_detail_ll);
        assertEquals(View.VISIBLE, sessions.getVisibility());
        assertEquals(2, sessions.getChildCount());
        assertEquals("30 min", text(sessions.getChildAt(0), R.id.app_list_item_detail_duration_tv));
        assertEquals("15 min", text(sessions.getChildAt(1), R.id.app_list_item_detail_duration_tv));

        apps.historyNav.previousButton.performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Chat", text(row(list, 0), R.id.app_use_list_item_app_name));
        assertEquals("20 min", text(row(list, 0), R.id.app_use_list_item_total_time));
    }

    @Test
    public void aRecycledUsageRowShowsItsOwnAppsSessions() throws Exception {
        limits(1);
        mapsAndChat();
        sync();

        ChildPhoneUsageFragment usage = show(new ChildPhoneUsageFragment());
        ListView list = ((ChildAppUseFragment) usage.getChildFragmentManager().findFragmentByTag("ChildAppUseFragmentTag")).appUseList;
        list.performItemClick(row(list, 0), 0, 0);
        list.performItemClick(row(list, 1), 1, 0);
        View recycled = list.getAdapter().getView(1, row(list, 0), list);
        android.view.ViewGroup sessions = recycled.findViewById(R.id.app_use_list_item_use_detail_ll);
        assertEquals("10 min", text(sessions.getChildAt(0), R.id.app_list_item_detail_duration_tv));
    }

    @Test
    public void webTabListsTodaysVisitsWithTheBlockedOnesMarked() throws Exception {
        limits(1);
        row("WebActivity", "DeviceId", 9, "CreationTime", at(0, 9, 0), "Url", "https://news.example/a", "FaviconUrl", "",
                "Title", "News", "Domain", "news.example", "ApplicationId", 0);
        row("WebActivity", "DeviceId", 9, "CreationTime", at(0, 10, 0), "Url", "https://bad.example/", "FaviconUrl", "",
                "Title", "Bad", "Domain", "bad.example", "ApplicationId", 0, "Blocked", 1);
        sync();

        ChildPhoneUsageFragment usage = show(new ChildPhoneUsageFragment());
        usage.webLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChildWebActivityFragment web = (ChildWebActivityFragment) usage.getChildFragmentManager().findFragmentByTag("ChildWebActivityFragmentTag");
        ListView list = web.webActivityList;
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Access blocked - https://bad.example/", text(row(list, 0), R.id.web_activity_list_item_title));
        assertEquals("News - https://news.example/a", text(row(list, 1), R.id.web_activity_list_item_title));
    }

    @Test
    public void withoutAnAppUsageLimitTheAppsTabDoesNotOpen() throws Exception {
        limits(0);
        sync();
        ChildPhoneUsageFragment usage = show(new ChildPhoneUsageFragment());
        usage.appsLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, usage.selectedTab);
        assertEquals(null, usage.getChildFragmentManager().findFragmentByTag("ChildAppUseFragmentTag"));
    }

    @Test
    public void contactsListsTheUndeletedOnesByName() throws Exception {
        row("Contact", "DeviceId", 9, "CreationTime", 0, "LastModificationTime", 0,
                "Content", "{\"displayName\":\"Zoe\",\"numbers\":[{\"number\":\"600111222\",\"Type\":\"Mobile\"}]}");
        row("Contact", "DeviceId", 9, "CreationTime", 0, "LastModificationTime", 0, "DeletionTime", "2024-05-01",
                "Content", "{\"displayName\":\"Bea\"}");
        row("Contact", "DeviceId", 9, "CreationTime", 0, "LastModificationTime", 0,
                "Content", "{\"displayName\":\"Adam\"}");
        sync();

        ChildContactFragment fragment = show(new ChildContactFragment());
        fragment.contactLoadTask.get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = fragment.getView().findViewById(R.id.child_contact_list);
        assertEquals(2, list.getChildCount());
        assertEquals("Adam", text(list.getChildAt(0), R.id.contact_list_item_name));
        assertEquals("-", text(list.getChildAt(0), R.id.contact_list_item_number));
        assertEquals("Zoe", text(list.getChildAt(1), R.id.contact_list_item_name));
        assertEquals("Mobile: 600111222", text(list.getChildAt(1), R.id.contact_list_item_number));
    }

    @Test
    public void aContactNumberWithoutATypeShowsTheNumberAlone() throws Exception {
        row("Contact", "DeviceId", 9, "CreationTime", 0, "LastModificationTime", 0,
                "Content", "{\"displayName\":\"Zoe\",\"numbers\":[{\"number\":\"600111222\"}]}");
        sync();

        ChildContactFragment fragment = show(new ChildContactFragment());
        fragment.contactLoadTask.get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = fragment.getView().findViewById(R.id.child_contact_list);
        assertEquals("600111222", text(list.getChildAt(0), R.id.contact_list_item_number));
    }

    @Test
    public void aVoiceCallInARowThatShowedAMissedCallLosesTheMissedColor() throws Exception {
        limits(0);
        row("CallLog", "DeviceId", 9, "CreationTime", 0, "Type", 3, "Number", "600555666", "StartedTime", at(0, 13, 0), "Duration", 0);
        row("CallLog", "DeviceId", 9, "CreationTime", 0, "Type", 4, "Number", "600111222", "StartedTime", at(0, 9, 0), "Duration", 65);
        sync();

        ChildPhoneUsageFragment usage = show(new ChildPhoneUsageFragment());
        ChildCallLogFragment calls = (ChildCallLogFragment) usage.getChildFragmentManager().findFragmentByTag("ChildCallLogFragmentTag");
        ListView list = calls.callLogList;
        TextView voice = row(list, 1).findViewById(R.id.call_log_list_item_type_tv);
        View recycled = list.getAdapter().getView(1, row(list, 0), list);
        TextView recycledVoice = recycled.findViewById(R.id.call_log_list_item_type_tv);
        assertEquals(voice.getCurrentTextColor(), recycledVoice.getCurrentTextColor());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
