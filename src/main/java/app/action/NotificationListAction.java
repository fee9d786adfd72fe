package app.action;

import android.content.Context;
import android.content.Intent;

import com.sollator.notification.supervised.view.SupervisedNotificationActivity;

/**
 * Opens the security notifications filtered to one type, under the given title.
 */
public class NotificationListAction extends IntentAction {

    public final String notificationType;
    public final String title;

    public NotificationListAction(Context context, String notificationType, String title) {
        super(context, 4);
        this.notificationType = notificationType;
        this.title = title;
    }

    @Override
    public Intent buildIntent() {
        Intent intent = new Intent(context, SupervisedNotificationActivity.class);
        intent.putExtra("type", notificationType);
        intent.putExtra("title", title);
        return intent;
    }
}
