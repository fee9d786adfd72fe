package app.loader;

import android.content.Context;
import android.os.AsyncTask;

import app.api.ApiException;
import app.data.Member;
import app.device2.EnrollmentManager;

/**
 * Creates the member (the child) with this alias on the backend, or finds the one that exists, and
 * hands it to the callback with the photo to upload. A failure hands over the error text.
 */
public class ConfigLoadTask extends AsyncTask<Void, Void, ConfigLoadTask.LoadResult> {

    public interface Callback {
        void onSuccess(LoadResult result);

        void onError(LoadResult result);
    }

    public static class LoadResult {
        public Member config;
        public String error;
    }

    public final Context context;
    public final Callback listener;
    public final String alias;
    public final byte[] photo;

    public ConfigLoadTask(Context context, Callback listener, String alias, byte[] photo) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.alias = alias;
        this.photo = photo;
    }

    @Override
    public LoadResult doInBackground(Void... params) {
        LoadResult result = new LoadResult();
        try {
            result.config = EnrollmentManager.getMemberByUsername(context, alias);
            result.config.photo = photo;
        } catch (ApiException e) {
            result.error = e.getErrorMessage(context);
        }
        return result;
    }

    @Override
    public void onPostExecute(LoadResult result) {
        if (result.error == null) {
            listener.onSuccess(result);
        } else {
            listener.onError(result);
        }
    }
}
