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
        androidx.fragment.app.f_2 fragmentManager = (androidx.fragment.app.f_2) activity.j0();
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
        SupervisedNotificationFragment fragment = new SupervisedNotificationFragment();
        // Both fields must be set before the fragment is attached. a0 reads presenter, and q0
        // reads hasNotifications to clear the list and notify the listener.
        fragment.presenter = new UsageAlertsPresenter();
        fragment.hasNotifications = true;
        transaction.f(R.id.activity_supervised_notification_container, fragment, "usage_alerts");
        activity.o0().p(null);
        transaction.d(null);
        transaction.i();
        // The notification icon is hidden once the usage alerts list is opened.
        this.activity.hideNotificationIcon();
    }
}
