package app.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import app.ntp.NtpClient;
import app.util.PreferenceStore;

import ntp.SntpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NetworkTimeSyncTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void clockSyncsAgainstTheServerAtMostOncePerHour() throws Exception {
        try (SntpServer server = new SntpServer(TimeUnit.HOURS.toMillis(1))) {
            PreferenceStore.put(context, NtpClient.SERVER_KEY, server.address());
            NetworkTimeSync.instance = null;
            NtpClient.instance.offset = null;
            NetworkTimeSync clock = NetworkTimeSync.getInstance(context);

            clock.getNetworkTime();
            NetworkTimeSync.NtpSyncTask sync = clock.syncTask;
            sync.get(10, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(AsyncTask.Status.FINISHED, sync.getStatus());

            assertTrue(NtpClient.isSynced());
            assertEquals(3_600_000.0, NtpClient.instance.offset, 1000.0);
            assertEquals(System.currentTimeMillis() + 3_600_000.0, clock.getNetworkTime(), 1000.0);
            assertSame(sync, clock.syncTask);
        }
    }
}
