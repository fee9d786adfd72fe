package app.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.notification.fragment.NotificationsFragment;

/**
 * Opens the notification's link in the app's web view screen.
 */
public class InternalLinkAction extends IntentAction {

    public final String title;
    public final Uri uri;

    public InternalLinkAction(Context context, String title, Uri uri) {
        super(context, 2);
        this.title = title;
        this.uri = uri;
    }

    @Override
    public Intent buildIntent() {
        return NotificationsFragment.createIntent(context, title, "uri", uri.toString());
    }
}
