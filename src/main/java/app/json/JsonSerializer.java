package app.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Turns records with public fields into JSON text and back, with Gson. Null fields are left out;
 * an absent key leaves the field at its default. Enums are written by name.
 */
public class JsonSerializer {

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public String toJson(List list) {
        return gson.toJson(list);
    }

    /**
     * Reads an object, or an array of objects when type is an array class. Text that is not valid
     * JSON for the type throws IllegalArgumentException.
     */
    public <T> T deserialize(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public JSONObject toJsonObject(Object record) {
        try {
            return new JSONObject(gson.toJson(record));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
