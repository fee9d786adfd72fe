/*
 * Sends a wipeDevice request through ApiClient for one device id in the background, stores the
 * device the server returns with DataStore.updateDevice, and reports the outcome to a
 * TaskListener. Context and listener are held by WeakReference, so either may be gone when a step
 * runs; each step checks before use.
 */
package app.util;

import android.content.Context;
import android.os.AsyncTask;

import app.api.ApiClient;
import app.api.ApiException;
import app.db.DataStore;

import java.lang.ref.WeakReference;

public class RemoteSaveTask extends AsyncTask<Void, Void, String> {

    public interface TaskListener {
        void onProgressChanged(boolean running);
        void onResult(long deviceId, String errorMessage);
    }

    public boolean showProgress = false;
    public WeakReference<Context> contextRef;
    public WeakReference<TaskListener> listenerRef;
    public long id;
    public String payload = "";

    public RemoteSaveTask(Context context, long deviceId, boolean progressEnabled, String property, TaskListener listener) {
        this.contextRef = new WeakReference<Context>(context);
        this.id = deviceId;
        this.showProgress = progressEnabled;
        this.payload = property;
        this.listenerRef = new WeakReference<TaskListener>(listener);
    }

    @Override
    public String doInBackground(Void... params) {
        String error = null;
        Context ctx = this.contextRef.get();

        // If the context has been collected nothing is sent and error stays null, so the listener
        // still gets onResult with a null message.
        if (ctx != null) {
            try {
                // Send the request and store the device returned by the server locally.
                DataStore.updateDevice(ctx, ApiClient.getInstance(ctx).wipeDevice(ctx, this.id, this.showProgress, this.payload));
            } catch (ApiException e) {
                error = e.getErrorMessage(ctx);
            }
        }

        return error;
    }

    @Override
    public void onPostExecute(String error) {
        // A null error means the request succeeded or was skipped; otherwise it is the text from
        // ApiException.getErrorMessage.
        if (this.listenerRef.get() != null) {
            this.listenerRef.get().onResult(this.id, error);
        }
    }

    @Override
    public void onPreExecute() {
        // Notify listener before the request starts.
        if (this.listenerRef.get() != null) {
            this.listenerRef.get().onProgressChanged(this.showProgress);
        }
    }
}
