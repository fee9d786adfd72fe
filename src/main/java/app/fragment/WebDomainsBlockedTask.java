/*
 * Off the UI thread, converts the fragment's blockedDomains with AppHelpers.toJsonArray and sends
 * the result through SyncHelper.updateServerConfig as the WebDomainsBlocked value for the
 * fragment's deviceId.
 */
package app.fragment;

import android.os.AsyncTask;

import app.device2.SyncHelper;

/**
 * Task used to update the websites blocked.
 */
public class WebDomainsBlockedTask extends AsyncTask<Void, Void, Void> {

    public final WebBlockFragment fragment;
    public WebDomainsBlockedTask(WebBlockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Void doInBackground(Void... arguments) {
        String valueString = com.google.firebase.messaging.AppHelpers.toJsonArray(fragment.blockedDomains);

        SyncHelper.updateServerConfig(fragment.getContext(), fragment.deviceId,
                "WebDomainsBlocked", valueString, false);

        return null;
    }
}
