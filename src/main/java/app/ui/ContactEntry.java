/*
 * Holds one contact for ContactListAdapter. The JSON constructor keeps only the first element of
 * the phone array. It reads that element's "number" and "Type" keys and turns the type into a
 * display label through PhoneTypeLabels.
 */
package app.ui;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.device2.PhoneTypeLabels;

public class ContactEntry {
    public boolean hasPhoto;
    public String name;
    public String number;
    public String photoPath;
    public String typeLabel;

    public ContactEntry() {
        this.photoPath = null;
        this.name = null;
        this.number = null;
        this.typeLabel = null;
        this.hasPhoto = false;
    }

    public ContactEntry(Context context, String photoJSON, String name, JSONArray phoneJSONArray, boolean hasPhoto) {
        this.photoPath = null;
        this.name = null;
        this.number = null;
        this.typeLabel = null;
        this.hasPhoto = false;
        this.photoPath = photoJSON;
        this.name = name;
        // A null or empty array leaves number and typeLabel null. If the "Type" key is missing,
        // the JSONException is printed and the number read before it stays set, so a number can be
        // present with a null label.
        if (phoneJSONArray != null && phoneJSONArray.length() > 0) {
            try {
                JSONObject phoneJSON = phoneJSONArray.getJSONObject(0);
                this.number = phoneJSON.getString("number");
                this.typeLabel = PhoneTypeLabels.phoneTypeLabel(context, phoneJSON.getString("Type"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.hasPhoto = hasPhoto;
    }
}
