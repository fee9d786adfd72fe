package app.setup;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import app.api.ApiException;
import app.crash.CrashReporter;
import app.data.Member;
import app.device2.EnrollmentManager;
import app.device2.SyncHelper;
import app.util.AppPreferences;

import security.pinning.PinningManager;

/**
 * Links this device to the member just created and queues the member's photo for upload. A
 * failure (714 device limit, 717 account disabled...) goes to onSetupFailed.
 */
public class SetupTask extends AsyncTask<Void, Void, ApiException> {

    public interface Callback {
        void onProfileCreated();

        void onSetupComplete();

        void onSetupFailed(ApiException error);
    }

    public final Context context;
    public final Member member;
    public final Callback callback;

    public SetupTask(Context context, Member member, Callback callback) {
        this.context = context.getApplicationContext();
        this.member = member;
        this.callback = callback;
    }

    @Override
    public ApiException doInBackground(Void... params) {
        // Without a member there is nothing to link.
        if (member != null) {
            try {
                EnrollmentManager.addDevice(context, member, null);
            } catch (ApiException e) {
                return e;
            }
            CrashReporter.init(context);
            AppPreferences.setDeviceLinked(context, true);
            EnrollmentManager.initializeAccount(context);
            PinningManager.getInstance(context).setEnabled(true);
            if (member.photo != null) {
                SyncHelper.queue(context, 3, "Member", "Id", member.id,
                        "Image", Base64.encodeToString(member.photo, Base64.NO_WRAP));
            }
        }
        return null;
    }

    @Override
    public void onPostExecute(ApiException error) {
        if (error == null) {
            callback.onSetupComplete();
        } else {
            callback.onSetupFailed(error);
        }
    }
}
