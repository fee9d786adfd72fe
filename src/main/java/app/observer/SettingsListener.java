/*
 * Callback that receives a changed set of values as a JSON array.
 */
package app.observer;

import org.json.JSONArray;

public interface SettingsListener {

  void onChanged(JSONArray jsonArray);

}
