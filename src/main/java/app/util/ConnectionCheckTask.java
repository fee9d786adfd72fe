package app.util;

import android.content.Context;
import android.os.AsyncTask;

import app.api.ApiClient;
import app.api.ApiException;
import app.device.SessionState;
import app.device2.EnrollmentManager;

/**
 * Unlinks or deletes this device on the server and reports the outcome to its listener. With
 * signOut, the local session and link go too.
 */
public class ConnectionCheckTask extends AsyncTask<Void, Void, String> {

    public interface ConnectionCheckListener {
        void onCheckStarted();

        /** result is null on success, else the error text. */
        void onResult(String result);
    }

    public Context context;
    public boolean signOut;
    public ConnectionCheckListener listener;

    public ConnectionCheckTask(Context context, boolean signOut) {
        this.context = context;
        this.signOut = signOut;
    }

    @Override
    public void onPreExecute() {
        if (listener != null)
            listener.onCheckStarted();
    }

    @Override
    public String doInBackground(Void... params) {
        SessionState device = AppPreferences.getDevice(context);
        try {
            if (device != null)
                ApiClient.getInstance(context).wipeDevice(context, device.startTime, false, null);
        } catch (ApiException e) {
            return e.getErrorMessage(context);
        }
        if (signOut)
            EnrollmentManager.handleUnlinkedDevice(context);
        return null;
    }

    @Override
    public void onPostExecute(String result) {
        if (listener != null)
            listener.onResult(result);
    }
}
