/*
 * Passes a fixed list position to the owning ScheduleListAdapter listener's onItemRemove when the
 * bound view is clicked.
 */
package app.ui;

import android.view.View;

public class PositionClickListener implements View.OnClickListener
{
    public final ScheduleListAdapter owner;
    public final int position;

    public PositionClickListener(ScheduleListAdapter owner, int position)
    {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        this.owner.listener.onItemRemove(this.position);
    }
}
