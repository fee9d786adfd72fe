/*
 * Background task that, off the main thread, sends the host device's BlockWeb setting as Disabled
 * through SyncHelper.updateServerConfig and returns null.
 */
package app.fragment;

import android.os.AsyncTask;

import app.device2.SyncHelper;

public class BlockWebTask extends AsyncTask<Object, Object, Object> {
    public final WebBlockFragment host;

    public BlockWebTask(WebBlockFragment host) {
        this.host = host;
    }

    @Override
    public Object doInBackground(Object[] params) {
        SyncHelper.updateServerConfig(host.getContext(), host.deviceId, "BlockWeb", "Disabled", true);
        return null;
    }
}
