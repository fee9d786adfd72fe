package app.action;

import android.content.Context;
import android.content.Intent;

import app.notification.fragment.NotificationsFragment;

/**
 * Shows the notification's HTML body in the web view screen.
 */
public class HtmlContentAction extends IntentAction {

    public final String title;
    public final String html;

    public HtmlContentAction(Context context, String title, String html) {
        super(context, 1);
        this.title = title;
        this.html = html;
    }

    @Override
    public Intent buildIntent() {
        return NotificationsFragment.createIntent(context, title, "html", html);
    }
}
