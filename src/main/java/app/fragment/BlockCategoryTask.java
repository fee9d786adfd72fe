/*
 * Moves a web category from the fragment's allowed list to its blocked list, refreshes the shown
 * rows, then sends the whole set of blocked category keys to the server. run() changes the
 * fragment's shared lists and adapter directly. The upload then runs on AsyncTask's serial
 * executor, so queued updates go out one at a time, in order.
 */
package app.fragment;

import android.os.AsyncTask;

import app.device2.SyncHelper;

import java.util.Collections;

public class BlockCategoryTask implements Runnable {

    public final WebBlockFragment activity;
    public final String name;

    public BlockCategoryTask(WebBlockFragment activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void run() {
        activity.blockedCategories.add(name);
        // indexOf returns -1 when the label is not in the allowed list, and then nothing is
        // removed.
        int removeIndex = activity.allowedCategories.indexOf(name);
        if (removeIndex != -1) {
            activity.allowedCategories.remove(removeIndex);
        }
        Collections.sort(activity.blockedCategories);
        activity.buildRows();
        // Points the adapter at the rows buildRows just built before it redraws.
        activity.adapter.items = activity.rows;
        activity.adapter.notifyDataSetChanged();
        (new AsyncTask() {
            public Object doInBackground(Object[] params) {
                long deviceId = activity.deviceId;
                // Turns the label into the key that is stored in blockedCategoryKeys and sent.
                String keyValue = activity.labelToKey.get(name);
                String keysStringArray = "[";
                // The config is sent only when the key is newly added. For example, keys [a] plus
                // b are sent as ["a","b"].
                if (activity.blockedCategoryKeys.contains(keyValue) == false) {
                    activity.blockedCategoryKeys.add(keyValue);
                    int i = 0;
                    if (activity.blockedCategoryKeys.size() > 0) {
                        while (i < activity.blockedCategoryKeys.size()) {
                            keysStringArray += "\"";
                            keysStringArray += activity.blockedCategoryKeys.get(i);
                            keysStringArray += "\"";
                            i++;
                            if (i < activity.blockedCategoryKeys.size()) {
                                keysStringArray += ",";
                            }
                        }
                        keysStringArray += "]";

                        SyncHelper.updateServerConfig(activity.getContext(), deviceId, "WebCategoriesBlocked", keysStringArray, false);
                    }
                }
                return null;
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

}
