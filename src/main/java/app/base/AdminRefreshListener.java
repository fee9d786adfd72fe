/*
 * Click listener that, when its view is tapped, asks the admin screen it was built with to show
 * its notifications section.
 */
package app.base;

import android.view.View;

import com.sollator.activity.AdminActivity;

public class AdminRefreshListener implements View.OnClickListener {
    public final AdminActivity activity;

    public AdminRefreshListener(AdminActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        int i = AdminActivity.DEFAULT_FLAG;
        activity.showNotificationsSection();
    }
}
