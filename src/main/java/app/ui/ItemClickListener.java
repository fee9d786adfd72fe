/*
 * Click handler that reports a tap to the adapter's listener, using the position fixed when this
 * handler was created.
 */
package app.ui;

import android.view.View;

public class ItemClickListener implements View.OnClickListener {

    public final ScheduleListAdapter host;
    public final int position;

    public ItemClickListener(ScheduleListAdapter host, int position) {
        this.host = host;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        host.listener.onItemClick(position);
    }
}
