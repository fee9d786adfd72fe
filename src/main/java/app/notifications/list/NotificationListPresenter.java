/*
 * Operations a notification list presenter offers: creating and binding view holders, reporting
 * the count and view types, loading and reloading items, selection, and refreshing the empty state
 * and menu.
 */
package app.notifications.list;

import android.view.ViewGroup;

import app.supervised.ui.NotificationViewHolder;

public interface NotificationListPresenter {

    void bindViewHolder(NotificationViewHolder holder, int position);
    NotificationViewHolder createViewHolder(ViewGroup parent, int viewType);
    int getItemCount();
    int getItemViewType(int position);
    void loadItems();
    void selectItem(int position);
    boolean isItemSelectable(int position);
    void updateEmptyState();
    void updateMenu();
    void clearAndReload();
    void onResume();
}
