package app.fragment;

import android.view.View;

import app.dialog.WarningDialog;
import app.schedule.ScheduleNotifier;

/**
 * Navigates back to the previous screen when clicked.
 */
public class NavigateBackClickListener extends WarningDialog.DefaultButtonListener {

    public final CreateWaypointFragment fragment;
    private final WarningDialog dialog;

    public NavigateBackClickListener(CreateWaypointFragment fragment, WarningDialog dialog) {
        dialog.super();
        this.fragment = fragment;
        this.dialog = dialog;
    }

    /**
     * The dialog is dismissed first. When d() is zero, e() is not called and ScheduleNotifier
     * shows its notification for the activity.
     */
    @Override
    public void onClick(View v) {
        dialog.dismiss();

        androidx.fragment.app.e_2 fragmentManager = fragment.w().j0();
        if (fragmentManager.d() > 0) {
            fragmentManager.e();
        } else {
            ScheduleNotifier.showNotification(fragment.w());
        }
    }
}
