package app.api;

import android.content.Context;

import com.galdalia.security.R;

import com.sollator.service.SynchronizerService;

import app.db.DataStore;
import app.device.SessionState;
import app.io.StreamUtils;
import app.util.AppPreferences;
import app.util.PreferenceStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend client: posts JSON to a path under the base URL, with the stored access token, and
 * reads the JSON answer. A refused request comes back as an ApiException with the server's codes.
 */
public class ApiClient {
    /** The setting (in the "com.sollator" preferences) that holds the backend's base URL. */
    public static final String BASE_URL_KEY = "api_base_url";

    public final Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    /** The client holds no state but its context, so each call gets a fresh one. */
    public static ApiClient getInstance(Context context) {
        return new ApiClient(context.getApplicationContext());
    }

    /** The setting when set, else the resource api_base_url. */
    public String getBaseUrl() {
        return PreferenceStore.preferences(context).getString(BASE_URL_KEY, context.getString(R.string.api_base_url));
    }

    public JSONObject request(String path, JSONObject body) throws IOException, JSONException, ApiException {
        HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl() + path).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            String token = AppPreferences.getAccessToken(context);
            if (!token.isEmpty()) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            if (status >= 500) {
                throw new ApiException(11, null);
            }
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = StreamUtils.readString(in, "UTF-8");
            JSONObject answer = new JSONObject(text.isEmpty() ? "{}" : text);
            if (status >= 400) {
                ApiException error = new ApiException(answer.getInt("errorCode"), answer.optString("message", null));
                error.detailCode = answer.optInt("detailCode");
                throw error;
            }
            return answer;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Posts the body made of the given keys and values (a null value is left out). No connection
     * gives errorCode 10, an unreadable answer 1.
     */
    public JSONObject call(String path, Object... keysAndValues) throws ApiException {
        try {
            return request(path, json(keysAndValues));
        } catch (IOException e) {
            throw new ApiException(e, 10);
        } catch (JSONException e) {
            throw new ApiException(e, 1);
        }
    }

    /** A JSON object of the given keys and values; a null value is left out. */
    public static JSONObject json(Object... keysAndValues) throws JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    /**
     * Wipes the device (isWipe) or removes it from the account. A given password must be the
     * account's. Returns the device as the server now has it.
     */
    public SessionState wipeDevice(Context context, long deviceId, boolean isWipe, String password) throws ApiException {
        return toDevice(context, call("devices/wipe", "deviceId", deviceId, "wipe", isWipe, "password", password));
    }

    /** The link request for a device enrolled by a managed configuration (MDM). */
    public JSONObject buildLinkRequest(String apiKey, String secretKey, String customerId, String externalId, String deviceToken) throws JSONException {
        return json("apiKey", apiKey, "secretKey", secretKey, "customerId", customerId, "externalId", externalId,
                "deviceToken", deviceToken);
    }

    /** Signs in to the MDM customer's account and keeps the session. */
    public void linkDevice(Context context, JSONObject request) throws JSONException, IOException, ApiException {
        keepSession(context, request("devices/link", request));
    }

    public static void keepSession(Context context, JSONObject session) {
        AppPreferences.setAccessToken(context, session.optString("accessToken"));
        AppPreferences.setRefreshToken(context, session.optString("refreshToken"));
    }

    /** Stores the Device row the server sent over the local one and reads it back as the record. */
    public static SessionState toDevice(Context context, JSONObject row) {
        DataStore.openDatabase(context);
        SynchronizerService.store(DataStore.database, "Device", new JSONArray().put(row));
        DataStore.closeDatabase();
        return DataStore.getDevice(context, row.optLong("Id"));
    }
}
