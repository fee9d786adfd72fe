package app.ui;

import android.os.Handler;
import android.widget.CompoundButton;

import app.fragment.BlockCategoryTask;
import app.fragment.UnblockCategoryTask;
import app.fragment.RemoveBlockedDomainTask;
import app.fragment.WebBlockFragment;

/**
 * Handler class for changes in switch toggle states for the switch elements in the Block Web Adapter.
 * Namely:
 * <ul>
 *     <li>Category entries</li>
 *     <li>Domain entries</li>
 * </ul>
 * Changes made by the user are passed on to the <code>WebBlockFragment</code> after a short delay.
 */
public class BlockWebSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final BlockWebAdapter adapter;
    public final BlockWebAdapter.BlockWebViewHolder holder;

    public BlockWebSwitchListener(BlockWebAdapter adapter, BlockWebAdapter.BlockWebViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    /**
     * onBindViewHolder calls setChecked on recycled holders while this listener may still be
     * attached. The isPressed check drops those changes, so only user taps reach the fragment.
     */
    @Override
    public void onCheckedChanged(CompoundButton switchView, boolean isChecked) {
        // Was the user clicking on the switch?
        if (!holder.switchView.isPressed()) { return; }

        switch (holder.viewType) {
            case BlockWebAdapter.BLOCK_WEB_SIMPLE_SWITCH: {
                // The visible label text is the key that is passed on as the category name.
                String category = holder.descriptionView.getText().toString();
                WebBlockFragment fragment = (WebBlockFragment) adapter.listener;
                if (isChecked) {
                    // The task runs 200 ms later on the looper of the calling thread.
                    new Handler().postDelayed(new BlockCategoryTask(fragment, category), 200L);
                } else {
                    new Handler().postDelayed(new UnblockCategoryTask(fragment, category), 200L);
                }
                break;
            }
            // A domain switch only removes. Its new checked state is not read, so any change by
            // the user unblocks the domain.
            case BlockWebAdapter.BLOCK_WEB_SIMPLE_SWITCH_DOMAIN: {
                String domain = holder.descriptionView.getText().toString();
                WebBlockFragment fragment = (WebBlockFragment) adapter.listener;
                new Handler().postDelayed(new RemoveBlockedDomainTask(fragment, domain), 200L);
                break;
            }
        }
    }
}
