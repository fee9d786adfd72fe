/*
 * Click handler that asks the adapter's listener to remove the item at the position fixed when
 * this handler was created.
 */
package app.ui;

import android.view.View;

public class ItemActionListener implements View.OnClickListener {

    public final ScheduleListAdapter host;
    public final int position;

    public ItemActionListener(ScheduleListAdapter host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        host.listener.onItemRemove(position);
    }
}
