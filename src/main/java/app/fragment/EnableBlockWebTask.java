/*
 * Writes the BlockWeb setting as Enabled for the fragment's device through SyncHelper on a
 * background thread, returning no result.
 */
package app.fragment;

import android.os.AsyncTask;

import app.device2.SyncHelper;

public class EnableBlockWebTask extends AsyncTask<Void, Void, Void>
{
	public final WebBlockFragment fragment;

	public EnableBlockWebTask(WebBlockFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		SyncHelper.updateServerConfig(fragment.getContext(), fragment.deviceId, "BlockWeb", "Enabled", true);
		return null;
	}
}
