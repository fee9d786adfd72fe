/*
 * Keeps a reference to a BlockListFragment while typed as a TimeDialog callback.
 */
package app.blocklist;

import app.dialog.TimeDialog;

public class ParentHolder implements TimeDialog.Callback {
    public final BlockListFragment fragment;

    public ParentHolder(BlockListFragment fragment) {
        this.fragment = fragment;
    }

}
