package app.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.api.ApiClient;
import app.device2.EnrollmentManager;
import app.dialog.WarningDialog;
import app.util.PreferenceStore;
import app.util.DeviceUtils;
import backend.BackendServer;

import com.galdalia.security.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class WipeDeviceFragmentTest {

    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_MaterialComponents_Light_DarkActionBar);
            super.onCreate(savedInstanceState);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private JSONObject device;
    private ActivityController<Host> controller;
    private WipeDeviceFragment fragment;

    @Before
    public void open() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        backend = BackendServer.start();
        context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE).edit()
                .putString(ApiClient.BASE_URL_KEY, backend.url())
                .putString("orderLimits", "{\"wipeAllowed\":true}").commit();
        EnrollmentManager.signUpAdmin(context, "Ann", "ann@mail.example", "secret-1", true);
        EnrollmentManager.signIn(context, "ann@mail.example", "secret-1");
        PreferenceStore.put(context, DeviceUtils.DEVICE_IDENTIFIER_KEY, "phone-1");
        EnrollmentManager.addDevice(context, EnrollmentManager.getMemberByUsername(context, "Tom"), null);
        device = backend.accounts.values().iterator().next().rows("Device").get(0);

        controller = Robolectric.buildActivity(Host.class).setup();
        fragment = new WipeDeviceFragment();
        Bundle args = new Bundle();
        args.putLong("extra_device_id", device.getLong("Id"));
        fragment.setArguments(args);
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        backend.stop();
    }

    private void enterPassword(String password) {
        controller.get().findViewById(R.id.fragment_wipe_bt).performClick();
        fragment.confirmDialog.passwordField.setText(password);
        fragment.confirmDialog.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theRightPasswordAndConfirmWipesTheDevice() {
        enterPassword("secret-1");
        ((WarningDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(device.has("WipeTime"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        enterPassword("wrong");

        assertTrue(fragment.errorDialog.isShowing());
        assertFalse(device.has("WipeTime"));
    }
}
