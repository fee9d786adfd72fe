/*
 * Enables left swipes on notification rows and draws a background in the warning color, with a
 * delete icon, behind a row while it moves. On a swipe it removes the row from the adapter at once
 * and deletes it from the database in a background task. Section headers and silent items cannot
 * be swiped. The adapter's listener is cast to NotificationsFragment, so the adapter must be
 * created with that fragment as its listener.
 */
package app.notification.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import app.message.NotificationItem;
import app.ui.NotificationAdapter;

import app.notification.type.ItemType;

import com.galdalia.security.R;

public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback
{
    public NotificationAdapter adapter;
    public Drawable            deleteIcon;
    public ColorDrawable       background;

    public SwipeDeleteCallback(Context context, NotificationAdapter adapter)
    {
        // ACTION_STATE_IDLE is 0, so no drag directions are set; getMovementFlags decides the
        // swipe flags per row.
        super(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.START);
        this.adapter = adapter;
        deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_delete_white);
        background = new ColorDrawable(context.getResources().getColor(R.color.warning));
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target)
    {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX,
        float dY, int actionState, boolean isCurrentlyActive)
    {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        View itemView = viewHolder.itemView;
        // The same gap serves as the right margin, so the icon is as far from the right edge as
        // from the top and bottom. Example: with a 100 px row and a 24 px icon, the margin is 38.
        int iconMarginVertical = (itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2;
        int iconTop = itemView.getTop() + ((itemView.getHeight() - deleteIcon.getIntrinsicHeight()) / 2);
        int iconBottom = iconTop + deleteIcon.getIntrinsicHeight();
        if (dX < 0)
        {
            int iconLeft = itemView.getRight() - iconMarginVertical - deleteIcon.getIntrinsicWidth();
            int iconRight = itemView.getRight() - iconMarginVertical;
            deleteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
            // With a negative dX, the background runs from the dragged row's right edge (right
            // plus dX) to the item's right edge.
            background.setBounds(itemView.getRight() + ((int)dX) - 0, itemView.getTop(), itemView.getRight(),
                itemView.getBottom());
        }
        else
            background.setBounds(0, 0, 0, 0);

        background.draw(c);
        deleteIcon.draw(c);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
    {
        int position = viewHolder.getAdapterPosition();
        // The item is read before it is removed, so its id is still available for the database
        // delete.
        if (adapter.items.size() > position)
        {
            NotificationItem item = adapter.items.get(position);
            adapter.items.remove(position);
            // The local removal hides the row at once; the database delete then triggers a full
            // reload.
            adapter.notifyItemRangeRemoved(position, 1);
            NotificationsFragment fragment = (NotificationsFragment)adapter.listener;
            fragment.updateEmptyState();

            new NotificationsFragment.RunnableTask(new DeleteNotificationRunnable(fragment, item.id))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
    {
        boolean swipeFlag = true;
        // A negative adapter position means the holder is not bound to an item, so swiping is off.
        if (viewHolder.getAdapterPosition() >= 0)
        {
            NotificationItem item = adapter.items.get(viewHolder.getAdapterPosition());
            if (item.silent || item.itemType == ItemType.SECTION)
                swipeFlag = false;
        }
        else swipeFlag = false;

        // getSwipeDirs returns the START direction passed to the constructor.
        return swipeFlag ? makeMovementFlags(0, getSwipeDirs(recyclerView, viewHolder)) : 0;
    }
}
