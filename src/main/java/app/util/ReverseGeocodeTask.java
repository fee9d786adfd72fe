/*
 * Looks up a readable address for one LatLng in the background and hands it to a fragment
 * implementing AddressLookupListener, together with the caller's tag so several lookups can be
 * told apart. The platform Geocoder is asked for one result first; when it gives nothing, the web
 * geocoding service is queried through MapsApiClient. A null result, from no match or any error,
 * becomes onAddressNotFound.
 */
package app.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import app.api.MapsApiClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReverseGeocodeTask extends AsyncTask<LatLng, Void, String> {

    public AddressLookupListener listener;
    public Context context;
    public String tag = null;

    public interface AddressLookupListener {
        void onAddressFound(String address, String tag);
        void onAddressNotFound(String tag);
    }

    /**
     * The fragment must implement AddressLookupListener; the rethrown ClassCastException message
     * starts with context.toString().
     */
    public ReverseGeocodeTask(Fragment fragment, Context context, String tag) {
        try {
            this.context = context;
            listener = (AddressLookupListener) fragment;
            this.tag = tag;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnLatLngToAddressTaskListener");
        }
    }

    @Override
    public String doInBackground(LatLng... params) {

        String text = null;
        Geocoder coder = new Geocoder(context, Locale.getDefault());
        List<Address> address = null;
        int maxTries = 0;

        // Retries only while the Geocoder returns null, at most three calls; an IOException stops
        // at once and leads to the web fallback.
        while (address == null && maxTries < 3) {
            try {
                address = coder.getFromLocation(params[0].latitude, params[0].longitude, 1);
                maxTries++;
            } catch (IOException ex) {
                break;
            }
        }

        if (address != null && address.size() > 0) {
            Address addr = address.get(0);
            if (addr != null && addr.getAddressLine(0) != null) {
                text = addr.getAddressLine(0);
                if (addr.getAddressLine(1) != null) {
                    text += "\n" + addr.getAddressLine(1);
                    if (addr.getAddressLine(2) != null) {
                        text += ", " + addr.getAddressLine(2);
                    }
                }
            }
        } else {
            LatLng latlng = params[0];
            // Fall back to the web geocoding service if Geocoder doesn't find the address
            HashMap<String, String> queryParams = new HashMap<>();
            // The latlng value is "lat,lng", e.g. 51.5 and -0.1 give "51.5,-0.1"; only the first
            // result's formatted_address is used.
            queryParams.put("latlng", String.valueOf(latlng.latitude) + "," + String.valueOf(latlng.longitude));
            try {
                JSONObject response = MapsApiClient.fetchJson(MapsApiClient.buildRequest(context, queryParams));
                if (response.getString("status").equalsIgnoreCase("OK")) {
                    JSONArray json_results = response.getJSONArray("results");
                    JSONObject json_result;
                    if (json_results.length() > 0) {
                        json_result = json_results.getJSONObject(0);
                        String display = json_result.getString("formatted_address");
                        text = display;
                    }
                }
            } catch (JSONException e) {
                // JSON and network errors are printed and leave text null.
                e.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return text;
    }

    @Override
    public void onPostExecute(String s) {
        if (s == null) {
            listener.onAddressNotFound(tag);
        } else {
            listener.onAddressFound(s, tag);
        }
    }
}
