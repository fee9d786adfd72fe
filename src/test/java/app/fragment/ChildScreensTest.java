package app.fragment;

import static app.db.DataStoreTest.insert;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galdalia.security.R;

import app.db.DataStore;
import app.image.ImageCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The parent's screens of one child: usage history, contacts and device settings, on a child
 * (device 9, member Ana) stored in the local database.
 */
@RunWith(RobolectricTestRunner.class)
public class ChildScreensTest {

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

    private final Context context = RuntimeEnvironment.getApplication();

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

    @Test
    public void contactsListsTheUndeletedOnesByName() throws Exception {
        insert("Contact", "DeviceId", 9, "CreationTime", 0, "LastModificationTime", 0,
                "Content", "{\"displayName\":\"Zoe\",\"numbers\":[{\"number\":\"600111222\",\"Type\":\"Mobile\"}]}");
        insert("Contact", "DeviceId", 9, "CreationTime", 0, "LastModificationTime", 0, "DeletionTime", "2024-05-01",
                "Content", "{\"displayName\":\"Bea\"}");
        insert("Contact", "DeviceId", 9, "CreationTime", 0, "LastModificationTime", 0,
                "Content", "{\"displayName\":\"Adam\"}");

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

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
