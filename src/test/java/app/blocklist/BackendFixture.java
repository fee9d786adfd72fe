package app.blocklist;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import app.api.ApiClient;
import app.device2.EnrollmentManager;
import backend.BackendServer;

import com.galdalia.security.R;
import com.sollator.service.SynchronizerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A parent account on the backend stand-in with a child (member 5) whose device 10 has the app
 * 20, synced into the local database; screens are shown in a HostActivity.
 */
public abstract class BackendFixture {
    public final Context context = RuntimeEnvironment.getApplication();
    public BackendServer backend;
    public BackendServer.Account account;
    public HostActivity host;

    @Before
    public void startBackend() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        backend = BackendServer.start();
        context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE).edit()
                .putString(ApiClient.BASE_URL_KEY, backend.url()).commit();
        EnrollmentManager.signUpAdmin(context, "Ann", "ann@mail.example", "secret-1", true);
        account = backend.accounts.get("ann@mail.example");
        row("Member", "Id", 5, "AccountId", account.id, "CreationTime", 0, "Username", "ben", "Name", "Ben");
        row("Device", "Id", 10, "MemberId", 5, "UserAgentId", 1, "UserAgentVersion", "1.95.0", "OS", "Android 14",
                "CreationTime", 0, "LastModificationTime", 0, "DeviceIdentifier", "d10", "Name", "Ben's phone", "Blocked", false);
        row("Application", "Id", 20, "DeviceId", 10, "CreationTime", 0, "LastModificationTime", 0,
                "AppIdentifier", "com.games", "Name", "Games", "Blocked", false);
        host = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    public JSONObject row(String table, Object... columnsAndValues) throws Exception {
        JSONObject row = ApiClient.json(columnsAndValues);
        account.rows(table).add(row);
        return row;
    }

    /** Sends the queued changes and downloads the account, as the synchronizer does. */
    public void sync() throws Exception {
        SynchronizerService service = Robolectric.setupService(SynchronizerService.class);
        service.upload();
        service.download();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public <T extends Fragment> T show(T fragment, Object... keysAndIds) {
        Bundle args = new Bundle();
        for (int i = 0; i < keysAndIds.length; i += 2) {
            args.putLong((String) keysAndIds[i], ((Number) keysAndIds[i + 1]).longValue());
        }
        T shown = host.show(fragment, args);
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    /** Taps the Save action the fragment puts in the options menu. */
    public void save(Fragment fragment) {
        Menu menu = new PopupMenu(host, fragment.getView()).getMenu();
        fragment.onCreateOptionsMenu(menu, host.getMenuInflater());
        menu.findItem(R.id.menu_edit_block_schedule_done).getActionView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
