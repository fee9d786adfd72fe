/*
 * Click handler that flags the fragment's state as user-changed and then calls its
 * selectAlwaysBlock.
 */
package app.blocklist;

import android.view.View;

public class RefreshClickListener implements View.OnClickListener {
    public final BlockListFragment fragment;

    public RefreshClickListener(BlockListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.userChanged = true;
        fragment.selectAlwaysBlock();
    }
}
