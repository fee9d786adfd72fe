package app.action;

import android.content.Context;
import android.net.Uri;

/**
 * Shows the notification's place (a geo: uri) in a maps app.
 */
public class MapLocationAction extends ExternalLinkAction {

    public MapLocationAction(Context context, Uri uri) {
        super(context, uri, 5);
    }
}
