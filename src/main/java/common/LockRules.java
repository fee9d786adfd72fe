package common;

import android.content.Context;

import app.notification.NotificationSource;
import app.notifications.list.ContextProvider;
import app.ui.ThemedView;

/**
 * Holds the toolbar badge of the security notifications and the source its count is read from.
 * The context is the badge view's, so icon must be set before it is asked for.
 */
public class LockRules implements ContextProvider {

    public ThemedView icon;
    public NotificationSource source;

    /**
     * The id and target are not used by this holder.
     */
    public LockRules(int id, Object target) {
    }

    @Override
    public Context getContext() {
        return icon.getView().getContext();
    }
}
