package app.device2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import app.api.ApiException;
import app.data.Member;
import app.setup.SetupFixture;
import app.util.AppPreferences;
import app.util.DeviceUtils;
import app.util.PreferenceStore;
import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnrollmentManagerTest extends SetupFixture {

    @Test
    public void signUpThenSignIn() throws Exception {
        EnrollmentManager.signIn(context, "ann@mail.example", "secret-12");
        assertNotEquals("", AppPreferences.getAccessToken(context));
        assertEquals("ann@mail.example", AppPreferences.getAccountEmail(context));
    }

    @Test
    public void aDevicePastTheLimitGivesDetailCode714() throws Exception {
        EnrollmentManager.signIn(context, "ann@mail.example", "secret-12");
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

    @Test
    public void wrongPasswordGivesErrorCode6() {
        try {
            EnrollmentManager.signIn(context, "ann@mail.example", "wrong");
            fail();
        } catch (ApiException e) {
            assertEquals(6, e.errorCode);
        }
    }
}
