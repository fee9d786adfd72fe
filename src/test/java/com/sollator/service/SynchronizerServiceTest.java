package com.sollator.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.api.ApiClient;
import app.db.DataStore;
import app.device2.EnrollmentManager;
import app.device2.SyncHelper;
import backend.BackendServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SynchronizerServiceTest {
    BackendServer backend;

    @After
    public void stopBackend() {
        backend.stop();
    }

    @Test
    public void queuedChangeReachesServerAndComesBackInTheLocalTable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        backend = BackendServer.start();
        context.getSharedPreferences("com.sollator", Context.MODE_PRIVATE).edit()
                .putString(ApiClient.BASE_URL_KEY, backend.url()).commit();
        EnrollmentManager.signUpAdmin(context, "Ann", "ann@mail.example", "secret-1", true);
        final List<String> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter("initial_sync_done");
        filter.addAction("order_synchronized");
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter);

        SyncHelper.insertWaypointAddition(context, "School", "Main Street 1", 47.5, 8.7, 200);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.setupService(SynchronizerService.class).onHandleIntent(start);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("School", backend.accounts.get("ann@mail.example").rows("Waypoint").get(0).getString("Name"));
        assertEquals("Main Street 1", DataStore.listWaypoints(context).get(0).note);
        assertEquals("[order_synchronized, initial_sync_done]", received.toString());
    }
}
