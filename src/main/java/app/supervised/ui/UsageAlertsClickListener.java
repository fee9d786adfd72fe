/*
 * Click handler that switches the supervised notification screen to the usage alerts list. It sets
 * the title, then replaces the container's content with a new SupervisedNotificationFragment that
 * uses a UsageAlertsPresenter, tagged "usage_alerts". It also resets the up indicator, adds the
 * change to the back stack so Back returns to the previous content, commits, and hides the
 * notification icon.
 */
package app.supervised.ui;

import android.view.View;

import com.sollator.notification.supervised.view.SupervisedNotificationActivity;
import com.galdalia.security.R;

import app.notifications.list.UsageAlertsPresenter;

public class UsageAlertsClickListener implements View.OnClickListener {
    public final SupervisedNotificationActivity activity;
    public UsageAlertsClickListener(SupervisedNotificationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SupervisedNotificationActivity activity = this.activity;
        activity.titleView.setText(R.string.usage_alerts);
        androidx.fragment.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        SupervisedNotificationFragment fragment = new SupervisedNotificationFragment();
        // Both fields must be set before the fragment is attached. onActivityCreated reads presenter, and onPause
        // reads hasNotifications to clear the list and notify the listener.
        fragment.presenter = new UsageAlertsPresenter();
        fragment.hasNotifications = true;
        transaction.replace(R.id.activity_supervised_notification_container, fragment, "usage_alerts");
        // A null indicator makes the action bar use the theme's default up icon.
        activity.getSupportActionBar().setHomeAsUpIndicator(null);
        // The null name means the entry is popped only by Back, not by name.
        transaction.addToBackStack(null);
        // commit schedules the transaction; the fragment is attached later, on the main thread.
        transaction.commit();
        this.activity.hideNotificationIcon();
    }
}
