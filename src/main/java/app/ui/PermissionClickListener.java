/*
 * Handles taps on a permission switch row. The bound position goes to the fragment's
 * onPermissionClick only while the row's switch is unchecked, and the adapter's listener must be a
 * PermissionListFragment or the cast throws.
 */
package app.ui;

import android.view.View;

import com.sollator.fragment.PermissionListFragment;

public class PermissionClickListener implements View.OnClickListener
{
    public final PermissionAdapter adapter;
    public final PermissionAdapter.PermissionHolder holder;
    public final int position;

    public PermissionClickListener(PermissionAdapter owner, PermissionAdapter.PermissionHolder holder,
                                   int position)
    {
        this.adapter = owner;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        if (!this.holder.switchView.isChecked()) {
            ((PermissionListFragment) this.adapter.listener).onPermissionClick(this.position);
        }
    }
}
