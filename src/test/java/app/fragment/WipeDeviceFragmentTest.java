package app.fragment;

import static com.sollator.activity.ConsoleFixture.idle;
import static com.sollator.activity.ConsoleFixture.openSection;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.dialog.WarningDialog;
import backend.BackendServer;

import com.galdalia.security.R;
import com.sollator.activity.AdminActivity;
import com.sollator.activity.ConsoleFixture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WipeDeviceFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer backend;
    private JSONObject device;
    private WipeDeviceFragment fragment;

    /** A tab of the first child's rules, opened as in the console: drawer row, rules tab, the tab's button. */
    static Fragment ruleTab(AdminActivity admin, int tab, String tag) {
        openSection(admin, 2);
        ChildAdminFragment child = (ChildAdminFragment) admin.getSupportFragmentManager()
                .findFragmentById(R.id.admin_container);
        child.tabLayout.getTabAt(2).select();
        idle();
        ChildDeviceRulesFragment rules = (ChildDeviceRulesFragment) child.pagerAdapter.getItem(2);
        (tab == 3 ? rules.webUseLayout : rules.wipeLayout).performClick();
        idle();
        return child.getChildFragmentManager().findFragmentByTag(tag);
    }

    @Before
    public void open() throws Exception {
        backend = BackendServer.start();
        BackendServer.Account account = ConsoleFixture.parentAccount(context, backend, "Bea");
        account.order.wipeAllowed = true;
        device = account.rows("Device").get(1);
        fragment = (WipeDeviceFragment) ruleTab(ConsoleFixture.syncedAdmin(), 4, "WipeDeviceFragment");
    }

    @After
    public void close() {
        backend.stop();
    }

    private void enterPassword(String password) {
        fragment.getView().findViewById(R.id.fragment_wipe_bt).performClick();
        fragment.confirmDialog.passwordField.setText(password);
        fragment.confirmDialog.confirmButton.performClick();
        idle();
    }

    @Test
    public void theRightPasswordAndConfirmWipesTheDevice() {
        enterPassword("secret-1");
        ((WarningDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        idle();

        assertTrue(device.has("WipeTime"));
    }

    @Test
    public void aWrongPasswordIsRefused() {
        enterPassword("wrong");

        assertTrue(fragment.errorDialog.isShowing());
        assertFalse(device.has("WipeTime"));
    }

    @Test
    public void aWipeFailingAfterTheUserWentBackShowsNoDialog() {
        enterPassword("secret-1");
        // the device was removed meanwhile, so the server refuses the wipe
        backend.accounts.get(ConsoleFixture.EMAIL).rows("Device").remove(device);
        ((WarningDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
        fragment.getParentFragmentManager().popBackStackImmediate();
        idle();

        assertFalse(fragment.isAdded());
        assertNull(fragment.errorDialog);
    }
}
