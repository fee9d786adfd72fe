package app.blocklist;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ApiClient;
import app.device2.EnrollmentManager;
import app.dialog.WarningDialog;
import app.fragment.ChildDeviceRulesFragment;
import app.fragment.LockDeviceFragment;
import app.ntp.NtpClient;
import app.util.PreferenceStore;
import backend.BackendServer;
import ntp.SntpServer;

import com.galdalia.security.R;
import com.sollator.activity.ConsoleFixture;
import com.sollator.activity.SubAdminActivity;
import com.sollator.service.SynchronizerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * A parent account on the backend stand-in with a child (member 5) whose device 10 has the app
 * 20; tests sync it into the local database and open the screens as the console does.
 */
public abstract class BackendFixture {
    public final Context context = RuntimeEnvironment.getApplication();
    public BackendServer backend;
    public SntpServer clock;
    public BackendServer.Account account;

    @Before
    public void startBackend() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ConsoleFixture.freshBroadcasts();
        backend = BackendServer.start();
        clock = new SntpServer(0);
        PreferenceStore.put(context, NtpClient.SERVER_KEY, clock.address());
        context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE).edit()
                .putString(ApiClient.BASE_URL_KEY, backend.url()).commit();
        EnrollmentManager.signUpAdmin(context, "Ann", "ann@mail.example", "secret-1", true);
        account = backend.accounts.get("ann@mail.example");
        row("Member", "Id", 5, "AccountId", account.id, "CreationTime", 0, "Username", "ben", "Name", "Ben");
        row("Device", "Id", 10, "MemberId", 5, "UserAgentId", 1, "UserAgentVersion", "1.95.0", "OS", "Android 14",
                "CreationTime", 0, "LastModificationTime", 0, "DeviceIdentifier", "d10", "Name", "Ben's phone", "Blocked", false);
        row("Application", "Id", 20, "DeviceId", 10, "CreationTime", 0, "LastModificationTime", 0,
                "AppIdentifier", "com.games", "Name", "Games", "Blocked", false);
    }

    @After
    public void stopBackend() {
        backend.stop();
        clock.close();
    }

    public JSONObject row(String table, Object... columnsAndValues) throws Exception {
        JSONObject row = ApiClient.json(columnsAndValues);
        account.rows(table).add(row);
        return row;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the queued changes and downloads the account, as the synchronizer does. */
    public void sync() throws Exception {
        SynchronizerService service = Robolectric.setupService(SynchronizerService.class);
        service.upload();
        service.download();
        idle();
    }

    /** The rules tab of device 10, in a plain activity. */
    public ChildDeviceRulesFragment rules() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChildDeviceRulesFragment rules = new ChildDeviceRulesFragment();
        Bundle args = new Bundle();
        args.putLong("extra_device_id", 10);
        rules.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, rules).commitNow();
        idle();
        return rules;
    }

    /** The rules tab's device lock page. */
    public LockDeviceFragment lockTab() {
        ChildDeviceRulesFragment rules = rules();
        rules.lockDeviceLayout.performClick();
        idle();
        return (LockDeviceFragment) rules.getParentFragmentManager().findFragmentByTag("LockDeviceFragment");
    }

    /** The console screen a tap asked for. */
    public SubAdminActivity open(Fragment from) {
        return console(shadowOf(from.requireActivity()).getNextStartedActivity());
    }

    public SubAdminActivity console(Intent intent) {
        SubAdminActivity console = Robolectric.buildActivity(SubAdminActivity.class, intent).setup().get();
        idle();
        return console;
    }

    /** Taps the row at position of a list. */
    public static void click(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(FragmentActivity activity, String tag) {
        return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Taps Save in the console's toolbar. */
    public static void save(SubAdminActivity console) {
        idle();
        ((Toolbar) console.findViewById(R.id.sub_admin_toolbar)).getMenu()
                .findItem(R.id.menu_edit_block_schedule_done).getActionView().performClick();
        idle();
    }

    /** Answers the dialog on top with its positive button. */
    public static void confirm() {
        ((WarningDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        idle();
    }
}
