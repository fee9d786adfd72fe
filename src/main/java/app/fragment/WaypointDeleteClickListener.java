/*
 * Confirms a waypoint deletion: after the dialog's default click handling, it records the deletion
 * through SyncHelper and notifies the waypoint listener.
 */
package app.fragment;

import android.view.View;

import app.device2.SyncHelper;
import app.dialog.WarningDialog;

public class WaypointDeleteClickListener extends WarningDialog.DefaultButtonListener {
	public final WaypointDetailFragment fragment;

	public WaypointDeleteClickListener(WaypointDetailFragment fragment, WarningDialog warningDialog) {
		// DefaultButtonListener is an inner class of WarningDialog, so its constructor is called
		// through the dialog instance it belongs to.
		warningDialog.super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		// Default behaviour dismisses the dialog
		super.onClick(v);
		SyncHelper.insertWaypointDeletion(fragment.context, fragment.waypointId);
		fragment.waypointListener.onWaypointDeleted();
	}
}
