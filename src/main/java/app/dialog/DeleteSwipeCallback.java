/*
 * Lets a user swipe RecyclerView rows away, drawing a warning-coloured strip and a delete icon
 * behind the row as it slides. The object passed in as the SwipeAdapter must be a
 * SupervisedNotificationFragment: getSwipeDirs asks its dataSource whether a row may be swiped,
 * and onSwiped starts the fragment's UpdateRuleTask for the swiped position. Dragging to reorder
 * is never allowed.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.galdalia.security.R;

import app.supervised.ui.SupervisedNotificationFragment;

public class DeleteSwipeCallback extends ItemTouchHelper.SimpleCallback {

    public interface SwipeAdapter {

    }

    public SwipeAdapter adapter;

    public Drawable deleteIcon;
    public ColorDrawable background;

    public DeleteSwipeCallback(Context context, SwipeAdapter adapter) {
        // No drag directions and a single swipe flag, 16, which is ItemTouchHelper.START.
        super(0, 16);
        this.adapter = adapter;
        deleteIcon = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.ic_delete_white);
        background = new ColorDrawable(context.getResources().getColor(R.color.warning));
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read when the swipe completes and handed to UpdateRuleTask. The task runs on
        // the shared thread pool rather than the serial AsyncTask executor, and the fragment keeps
        // it in updateRuleTask.
        int position = viewHolder.getAdapterPosition();
        // The cast throws ClassCastException unless the SwipeAdapter given to the constructor is
        // this fragment.
        SupervisedNotificationFragment fragment = (SupervisedNotificationFragment) adapter;
        // Remove the swiped item in the background
        (fragment.updateRuleTask = new SupervisedNotificationFragment.UpdateRuleTask(position, fragment.dataSource, fragment.adapter))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        boolean canSwipe = false;
        // getAdapterPosition is negative while the holder has no bound position, so the data
        // source is asked only about real positions and such a row stays unswipeable.
        if(viewHolder.getAdapterPosition() >= 0)
            canSwipe = ((SupervisedNotificationFragment) adapter).dataSource.isItemSelectable(viewHolder.getAdapterPosition());
        return canSwipe ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;
        int backgroundCornerOffset = 0;

        // Centres the icon vertically and keeps the same gap from the right edge: a 100px row with
        // a 24px icon gives a margin of 38, so the icon spans top+38 to top+62 and ends 38px from
        // the right.
        int iconMargin = (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconBottom = iconTop + deleteIcon.getIntrinsicHeight();

        if (dX < 0) { // Swiping to the left
            int iconLeft = itemView.getRight() - iconMargin - deleteIcon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMargin;
            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);

            // The strip starts at the right edge shifted by the negative dX, so dX = -120 covers
            // the last 120px of the row.
            background.setBounds(itemView.getRight() - backgroundCornerOffset + (int) dX,
                    itemView.getTop(), itemView.getRight(), itemView.getBottom());
        } else {
            // Empty bounds make the background draw nothing when the row is at rest or moved
            // right.
            background.setBounds(0, 0, 0, 0);
        }

        background.draw(c);
        deleteIcon.draw(c);
    }
}
