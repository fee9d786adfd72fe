/*
 * Removes one domain from the fragment's blocked-domain list, redraws the rows, then uploads the
 * remaining list to the server as a JSON array.
 */
package app.fragment;

import android.os.AsyncTask;

import app.device2.SyncHelper;
import com.google.firebase.messaging.AppHelpers;

public class RemoveBlockedDomainTask implements Runnable {
    public final WebBlockFragment activity;
    public final String domain;

    public RemoveBlockedDomainTask(WebBlockFragment activity, String domain) {
        this.activity = activity;
        this.domain = domain;
    }

    public void run() {
        activity.blockedDomains.remove(domain);
        activity.buildRows();
        activity.adapter.notifyDataSetChanged();
        // The list is read when the background task runs, so it sends the list as it stands then.
        // The serial executor keeps uploads in order.
        new AsyncTask<Object, Object, Object>() {
            public Object doInBackground(Object[] params) {
                String currentData = AppHelpers.toJsonArray(activity.blockedDomains);
                SyncHelper.updateServerConfig(activity.getContext(), activity.deviceId, "WebDomainsBlocked", currentData, false);
                return null;
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
