/*
 * A background task that uploads the fragment's current blocked-domain list to the server.
 */
package app.fragment;

import android.os.AsyncTask;

import app.device2.SyncHelper;
import com.google.firebase.messaging.AppHelpers;

public class SaveBlockedDomainsTask extends AsyncTask<Object, Object, Object> {
    public final WebBlockFragment activity;

    public SaveBlockedDomainsTask(WebBlockFragment activity) {
        this.activity = activity;
    }

    /**
     * Serialises the whole list to a JSON array and writes it under "WebDomainsBlocked".
     */
    public Object doInBackground(Object[] params) {
        String data = AppHelpers.toJsonArray(activity.blockedDomains);
        SyncHelper.updateServerConfig(activity.getContext(), activity.deviceId,  "WebDomainsBlocked", data, false);

        return null;
    }
}
