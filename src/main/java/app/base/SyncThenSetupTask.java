/*
 * Runnable that starts a synchronization with argument "6" and then, on the same thread, moves the
 * setup screen on to its setup step.
 */
package app.base;

import android.content.ComponentName;

import com.sollator.activity.SetupMemberActivity;
import com.sollator.service.SynchronizerService;

public class SyncThenSetupTask implements Runnable {
    public final SetupMemberActivity activity;

    public SyncThenSetupTask(SetupMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Sync is started before proceedToSetup is called.
        SynchronizerService.startSync(activity.getApplicationContext(), "6");
        SetupMemberActivity setupMemberActivity = activity;
        ComponentName componentName = SetupMemberActivity.setupComponent;
        setupMemberActivity.proceedToSetup();
    }
}
