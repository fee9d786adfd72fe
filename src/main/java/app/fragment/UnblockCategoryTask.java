/*
 * Moves a web category from the blocked list back to the allowed list and redraws the rows. It
 * then rebuilds the blocked-key array without that category's key and sends it to the server. The
 * list changes happen in run(); the upload is queued on AsyncTask's serial executor, behind any
 * earlier config updates.
 */
package app.fragment;

import android.os.AsyncTask;

import app.device2.SyncHelper;

import java.util.Collections;

public class UnblockCategoryTask implements Runnable {

    public final WebBlockFragment activity;
    public final String name;

    public UnblockCategoryTask(WebBlockFragment activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void run() {
        activity.allowedCategories.add(name);
        int removeIndex = activity.blockedCategories.indexOf(name);
        if (removeIndex != -1) {
            activity.blockedCategories.remove(removeIndex);
        }
        Collections.sort(activity.allowedCategories);
        activity.buildRows();
        activity.adapter.notifyDataSetChanged();
        (new AsyncTask() {
            public Object doInBackground(Object[] params) {
                long deviceId = activity.deviceId;
                // The label is mapped to its key, which is then matched case-insensitively against
                // each stored key.
                String keyValue = activity.labelToKey.get(name);
                String keysStringArray = "[";
                if (activity.blockedCategoryKeys.size() > 0) {
                    int i = 0;
                    while (i < activity.blockedCategoryKeys.size()) {
                        // Every matching key is removed from blockedCategoryKeys in place, while
                        // the rest are copied into the array text.
                        if (keyValue.equalsIgnoreCase(activity.blockedCategoryKeys.get(i))) {
                            // the next key moves into this index, so i stays
                            activity.blockedCategoryKeys.remove(i);
                        } else {
                            keysStringArray += "\"";
                            keysStringArray += activity.blockedCategoryKeys.get(i);
                            keysStringArray += "\"";
                            // The comma is decided before a later key may be removed, so it can be
                            // left dangling at the end.
                            if (activity.blockedCategoryKeys.size() > 1 && (i+1 < activity.blockedCategoryKeys.size())) {
                                keysStringArray += ",";
                            }
                            i++;
                        }
                    }
                    // Example: keys [a,b], unblock b. After a, the text is ["a", then b is removed
                    // and the loop ends. The trailing comma is cut, giving ["a"].
                    if (keysStringArray.charAt(keysStringArray.length()-1) == ',') {
                        keysStringArray = keysStringArray.substring(0, keysStringArray.length()-1);
                    }
                }
                // An empty key list, or one where every key was removed, is sent as [].
                keysStringArray += "]";
                SyncHelper.updateServerConfig(activity.getContext(), deviceId, "WebCategoriesBlocked", keysStringArray, false);
                return null;
            }
        }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
}
