package com.sollator.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import app.blocklist.BackendFixture;
import app.util.AppPreferences;

import com.sollator.activity.AdminActivity;
import com.sollator.notification.supervised.view.SupervisedNotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FCMListenerServiceTest extends BackendFixture {
    static final long NOW = System.currentTimeMillis();

    @Test
    public void aPushedSyncPostsEachNewNotificationOnceAndItsTapOpensTheList() throws Exception {
        row("Notification", "Id", 1, "DeviceId", 10, "ResourceId", 20, "Type", "MaliciousAppInstalled", "EventTime", NOW,
                "Info", "{\"internalInfo\":\"INSTALLED|APP_BLOCKED\"}", "Category", "Security:Apps", "Severity", "high");
        row("Notification", "Id", 2, "DeviceId", 10, "ResourceId", 0, "Type", "DeviceConfiguration", "EventTime", NOW,
                "Info", "{\"key\":\"LocationMode\",\"value\":\"Enabled\"}", "Category", "Configuration");
        ShadowNotificationManager manager = shadowOf(context.getSystemService(NotificationManager.class));

        push();
        assertEquals(2, manager.size());
        Notification app = manager.getNotification(1);
        assertEquals("supervised_notification_channel", app.getChannelId());
        assertEquals("Malicious app installed", shadowOf(app).getContentTitle().toString());
        assertEquals("device_config_notification_channel", manager.getNotification(2).getChannelId());
        Intent tap = tap(app);
        assertEquals(AdminActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("notifications_view", tap.getStringExtra("extra_display_view"));

        // On a supervised device the next sync posts only the notification it brings new.
        context.getSystemService(NotificationManager.class).cancelAll();
        AppPreferences.setRunningMode(context, 1);
        row("Notification", "Id", 3, "DeviceId", 10, "ResourceId", 0, "Type", "UnsecuredWifi", "EventTime", NOW,
                "CreationTime", System.currentTimeMillis(),
                "Info", "{\"internalInfo\":\"CafeNet\"}", "Category", "Security:Network", "Severity", "high");
        push();
        assertEquals(1, manager.size());
        tap = tap(manager.getNotification(3));
        assertEquals(SupervisedNotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("UnsecuredWifi", tap.getStringExtra("type"));
        assertEquals(shadowOf(manager.getNotification(3)).getContentTitle().toString(), tap.getStringExtra("title"));
    }

    /** A push arrives: the sync it starts runs. */
    void push() {
        Robolectric.setupService(FCMListenerService.class).onMessageReceived(null);
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.setupService(SynchronizerService.class).onHandleIntent(sync);
        idle();
    }

    Intent tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
