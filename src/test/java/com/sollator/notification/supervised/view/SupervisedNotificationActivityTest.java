package com.sollator.notification.supervised.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.notification.StoredNotifications;
import app.supervised.ui.SupervisedNotificationFragment;

import com.galdalia.security.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SupervisedNotificationActivityTest extends StoredNotifications {

    private ActivityController<SupervisedNotificationActivity> controller;
    private SupervisedNotificationActivity activity;

    @Before
    public void openActivity() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StoredNotifications.notification(4, "UnsecuredWifi", "Security:Network", "high",
                "{\"internalInfo\":\"Airport\"}", 0, 0);
        StoredNotifications.notification(5, "DailyDataUsage", "Usage:Data", "low",
                "{\"internalInfo\":{\"limit\":5767168,\"zone\":1}}", 0, 0);
        controller = Robolectric.buildActivity(SupervisedNotificationActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeActivity() {
        controller.pause().stop().destroy();
    }

    private RecyclerView list(String tag) {
        SupervisedNotificationFragment fragment =
                (SupervisedNotificationFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        RecyclerView list = fragment.recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.notification_item_simple_title_tv);
            TextView subtitle = row.findViewById(R.id.notification_item_simple_subtitle_tv);
            if (title == null) {
                title = row.findViewById(R.id.notification_item_section_tv);
            }
            String text = title.getText().toString();
            if (subtitle != null && subtitle.getVisibility() == View.VISIBLE) {
                text += " / " + subtitle.getText();
            }
            texts.add(text);
        }
        return texts;
    }

    @Test
    public void overviewCountsPerSectionAndASectionTapListsItsItems() {
        RecyclerView overview = list("security");
        assertEquals(List.of("Networks", "Connection to an open Wi-Fi network detected / 2 notifications",
                "Apps", "Malicious app installed / Torch: app installed and the app was blocked",
                "Configurations", "No threat detected", "Device", "No threat detected",
                "Usage", "Daily data usage / Exceeded the limit of 5 MB (zone 1, no roaming)"), texts(overview));

        overview.getChildAt(1).performClick();
        Intent filtered = shadowOf(activity).getNextStartedActivity();
        controller.newIntent(filtered);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Connection to an open Wi-Fi network detected", "SSID: CafeNet", "SSID: Airport"),
                texts(list("security")));
    }

    @Test
    public void theUsageBadgeOpensTheUsageAlerts() {
        assertEquals("1", activity.notificationIcon.notReadCount.getText().toString());

        activity.notificationIcon.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Usage alerts", activity.titleView.getText().toString());
        assertEquals(List.of("Usage alerts", "Daily data usage / Exceeded the limit of 5 MB (zone 1, no roaming)"),
                texts(list("usage_alerts")));
    }
}
