package app.device2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import app.api.ApiClient;
import app.api.ApiException;
import app.data.Member;
import app.util.AppPreferences;
import app.util.DeviceUtils;
import app.util.PreferenceStore;
import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnrollmentManagerTest {
    Context context = RuntimeEnvironment.getApplication();
    BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start();
        context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE).edit()
                .putString(ApiClient.BASE_URL_KEY, backend.url()).commit();
        EnrollmentManager.signUpAdmin(context, "Ann", "ann@mail.example", "secret-1", true);
        AppPreferences.setAccessToken(context, "");
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void signUpThenSignIn() throws Exception {
        EnrollmentManager.signIn(context, "ann@mail.example", "secret-1");
        assertNotEquals("", AppPreferences.getAccessToken(context));
        assertEquals("ann@mail.example", AppPreferences.getAccountEmail(context));
    }

    @Test
    public void aDevicePastTheLimitGivesDetailCode714() throws Exception {
        EnrollmentManager.signIn(context, "ann@mail.example", "secret-1");
        Member member = EnrollmentManager.getMemberByUsername(context, "Tom");
        try {
            for (int i = 0; i <= BackendServer.DEVICE_LIMIT; i++) {
                PreferenceStore.put(context, DeviceUtils.DEVICE_IDENTIFIER_KEY, "phone-" + i);
                EnrollmentManager.addDevice(context, member, null);
            }
            fail();
        } catch (ApiException e) {
            assertEquals(714, e.detailCode);
        }
        assertEquals("phone-2", AppPreferences.getDevice(context).version);
    }
}
