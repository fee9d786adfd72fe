/*
 * Supplies a Context; BaseNotificationPresenter implements it through its Fragment view.
 */
package app.notifications.list;

import android.content.Context;

public interface ContextProvider {
    Context getContext();
}
