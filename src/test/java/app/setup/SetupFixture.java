package app.setup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.api.ApiClient;
import app.device2.EnrollmentManager;
import backend.BackendServer;

import com.galdalia.security.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The backend stand-in with the parent account ann@mail.example ("secret-12"); this device is
 * signed out and not set up. Tasks run at once; idle() delivers their results.
 */
public abstract class SetupFixture {
    public final Context context = RuntimeEnvironment.getApplication();
    public BackendServer backend;
    public BackendServer.Account account;

    @Before
    public void startBackend() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        backend = BackendServer.start();
        EnrollmentManager.signUpAdmin(useBackend(), "Ann", "ann@mail.example", "secret-12", true);
        account = backend.accounts.get("ann@mail.example");
        context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE).edit().clear().commit();
        useBackend();
    }

    public Context useBackend() {
        context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE).edit()
                .putString(ApiClient.BASE_URL_KEY, backend.url()).commit();
        return context;
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The text of the warning dialog on screen. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_sollator_description_tv)).getText().toString();
    }
}
