package app.api;

import android.content.Context;
import android.net.Uri;

import com.galdalia.security.R;

import app.io.StreamUtils;
import app.util.PreferenceStore;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's client of the geocoding web service: a GET of the query parameters on the service's
 * URL, answered with JSON ("status", "results"[] of "formatted_address" and "geometry.location").
 */
public class MapsApiClient {
    /** The setting (in the "com.sollator" preferences) that holds the geocoding service's URL. */
    public static final String URL_KEY = "maps_api_url";

    /** The setting when set, else the resource maps_api_url. */
    public static String getUrl(Context context) {
        return PreferenceStore.preferences(context).getString(URL_KEY, context.getString(R.string.maps_api_url));
    }

    public static URL buildRequest(Context context, HashMap<String, String> params) throws IOException {
        Uri.Builder builder = Uri.parse(getUrl(context)).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return new URL(builder.build().toString());
    }

    public static JSONObject fetchJson(URL request) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) request.openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            String body = StreamUtils.readString(connection.getInputStream(), "UTF-8");
            return new JSONObject(body.isEmpty() ? "{}" : body);
        } finally {
            connection.disconnect();
        }
    }
}
