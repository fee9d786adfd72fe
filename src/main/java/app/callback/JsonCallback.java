package app.callback;

import org.json.JSONArray;

/**
 * Gets an observer's values, a JSONArray of {key, value} objects.
 */
public interface JsonCallback {

    void onResult(JSONArray values);
}
