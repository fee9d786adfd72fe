package app.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the notification's link in another app, e.g. the browser.
 */
public class ExternalLinkAction extends IntentAction {

    public final Uri uri;

    public ExternalLinkAction(Context context, Uri uri) {
        this(context, uri, 3);
    }

    public ExternalLinkAction(Context context, Uri uri, int type) {
        super(context, type);
        this.uri = uri;
    }

    @Override
    public Intent buildIntent() {
        return new Intent(Intent.ACTION_VIEW, uri);
    }
}
