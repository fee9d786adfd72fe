/*
 * Reacts when the user toggles the switch in a BlockWebAdapter row. It starts a background task on
 * the fragment set as adapter.listener, then stores the new state in adapter.enabled and redraws
 * the list.
 */
package app.ui;

import android.os.AsyncTask;
import android.widget.CompoundButton;

import app.fragment.BlockWebTask;
import app.fragment.EnableBlockWebTask;
import app.fragment.WebBlockFragment;
import app.util.AppPreferences;

public class LockSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final BlockWebAdapter adapter;
    public final BlockWebAdapter.BlockWebViewHolder holder;

    public LockSwitchListener(BlockWebAdapter adapter, BlockWebAdapter.BlockWebViewHolder holder) {
        this.adapter=adapter;
        this.holder=holder;
    }

    // This method will be called when the checkbox state is changed

    @Override
    public void onCheckedChanged(CompoundButton switchButton, boolean isChecked) {

        // The listener acts only while the switch is pressed, so checked changes made in code,
        // such as during a rebind, start no tasks.
        if(holder.switchView.isPressed()){

            // adapter.listener must be a WebBlockFragment, or this cast throws ClassCastException.
            WebBlockFragment frag=(WebBlockFragment)adapter.listener;

            AppPreferences.getOrderLimits(frag.getContext());

            if(isChecked){
                // A checked switch runs EnableBlockWebTask and an unchecked one runs BlockWebTask,
                // both on the shared thread pool.
                new EnableBlockWebTask(frag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new BlockWebTask(frag).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            AppPreferences.getOrderLimits(adapter.context);


            adapter.enabled=isChecked;
            adapter.notifyDataSetChanged();
        }

    }
}
