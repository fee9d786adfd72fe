/*
 * Turns a free-text address into a list of Waypoint entries on a background thread and reports
 * them to a fragment through OnGeocodeListener. The platform Geocoder is tried first; when bounds
 * were set with setBounds, a search limited to that box runs before an unlimited one. If the
 * Geocoder yields no list at all, the query goes to the web geocoding service through
 * MapsApiClient, and its JSON results become Waypoints too. onPostExecute then calls
 * onAddressesFound for a non-empty list and onNoAddressesFound for a null or empty one.
 */
package app.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

import app.api.MapsApiClient;
import app.ui.Waypoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the address text as the String parameter; only params[0] is read.
 */
public class AddressGeocodeTask extends AsyncTask<String, Void, List<Waypoint>> {

    /**
     * Search box corners in degrees; a value of exactly 0 counts as unset, and doInBackground uses
     * the bounded path only when all four are non-zero.
     */
    public double lowerLeftLatitude = 0;
    public double lowerLeftLongitude = 0;
    public double upperRightLatitude = 0;
    public double upperRightLongitude = 0;

    /**
     * Set once in the constructor from the fragment; both result callbacks go through it.
     */
    public OnGeocodeListener listener;
    public Context context;

    public interface OnGeocodeListener {
        void onAddressesFound(List<Waypoint> addresses);
        void onNoAddressesFound();
    }

    /**
     * The fragment must implement OnGeocodeListener; otherwise the cast fails and a
     * ClassCastException is rethrown whose message starts with context.toString().
     */
    public AddressGeocodeTask(Fragment fragment, Context context) {
        try {
            listener = (OnGeocodeListener) fragment;
            this.context = context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnGeocoderTaskListener");
        }
    }

    /**
     * Limits the search to half a degree around the given point.
     */
    public void setBounds(double latitude, double longitude) {
        // Example: a point at (40.0, -3.0) gives the box 39.5,-3.5 to 40.5,-2.5.
        lowerLeftLatitude = latitude - 0.5;
        lowerLeftLongitude = longitude - 0.5;
        upperRightLatitude = latitude + 0.5;
        upperRightLongitude = longitude + 0.5;
    }

    @Override
    public List<Waypoint> doInBackground(String... params) {
        List<Waypoint> waypoints = new ArrayList<>();

        // All four bounds must be non-zero, so a box that was never set, or one with a corner
        // exactly on the equator or prime meridian, takes the unbounded else branch.
        if (this.lowerLeftLatitude != 0 && this.lowerLeftLongitude != 0 && this.upperRightLatitude != 0 && this.upperRightLongitude != 0) {
            Geocoder coder = new Geocoder(context, Locale.getDefault());
            List<Address> address = null;
            int maxTries = 0;

            // Retries only while the Geocoder returns null, at most three calls; a returned list,
            // even an empty one, ends the loop, and an IOException abandons the Geocoder at once,
            // leaving address null.
            while (address == null && maxTries < 3) {
                try {
                    address = coder.getFromLocationName(params[0], 10, this.lowerLeftLatitude, this.lowerLeftLongitude, this.upperRightLatitude, this.upperRightLongitude);
                    maxTries++;
                } catch (IOException ex) {
                    break;
                }
            }

            // An empty bounded result triggers a second Geocoder search without the box, with the
            // same retry rules; a null result skips this and goes straight to the web service.
            if (address != null && address.size() == 0) {
                address = null;
                maxTries = 0;
                while (address == null && maxTries < 3) {
                    try {
                        address = coder.getFromLocationName(params[0], 10);
                        maxTries++;
                    } catch (IOException ex) {
                        break;
                    }
                }
            }

            if (address != null) {
                // Each Address becomes one Waypoint whose text joins up to three address lines
                // with ", "; a later line is added only when the one before it exists, so "1 Main
                // St" and "Springfield" give "1 Main St, Springfield".
                for (int i=0;i<address.size();i++) {
                    Address addr = address.get(i);
                    String text = "";
                    if (addr != null && addr.getAddressLine(0) != null) {
                        text = addr.getAddressLine(0);
                        if (addr.getAddressLine(1) != null) {
                            text += ", " + addr.getAddressLine(1);
                            if (addr.getAddressLine(2) != null) {
                                text += ", " + addr.getAddressLine(2);
                            }
                        }
                    }
                    LatLng latlng = new LatLng(addr.getLatitude(), addr.getLongitude());
                    waypoints.add(new Waypoint(text, latlng));
                }
                // Returned even when empty; onPostExecute turns an empty list into
                // onNoAddressesFound.
                return waypoints;
            } else if (address == null) {
                // Fall back to the web geocoding service, limited to the bounds
                String addressString = params[0];
                double lowerLeftLat = this.lowerLeftLatitude;
                double lowerLeftLng = this.lowerLeftLongitude;
                double upperRightLat = this.upperRightLatitude;
                double upperRightLng = this.upperRightLongitude;

                HashMap<String, String> queryParams = new HashMap<>();
                queryParams.put("address", addressString);
                // The bounds value is "lowerLeftLat,lowerLeftLng|upperRightLat,upperRightLng",
                // e.g. "39.5,-3.5|40.5,-2.5" for the box from the setBounds example.
                queryParams.put("bounds", String.valueOf(lowerLeftLat) + "," + String.valueOf(lowerLeftLng) + "|" + String.valueOf(upperRightLat) + "," + String.valueOf(upperRightLng));
                try {
                    JSONObject response = MapsApiClient.fetchJson(MapsApiClient.buildRequest(context, queryParams));
                    // Only a status of OK, in any letter case, is parsed; any other status falls
                    // through to the final return null.
                    if (response.getString("status").equalsIgnoreCase("OK")) {
                        waypoints = new ArrayList<>();

                        JSONArray json_results = response.getJSONArray("results");
                        JSONObject json_result;
                        String display;
                        double latitude, longitude;
                        // Each result supplies formatted_address for the text and
                        // geometry.location lat and lng for the point; a missing key throws
                        // JSONException, which discards all results and returns null.
                        for (int i=0;i<json_results.length();i++) {
                            json_result = json_results.getJSONObject(i);
                            display = json_result.getString("formatted_address");
                            latitude = json_result.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                            longitude = json_result.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                            LatLng latlng = new LatLng(latitude, longitude);
                            waypoints.add(new Waypoint(display, latlng));
                        }

                        return waypoints;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return null;
                }
            } else {
                return null;
            }
        } else {
            // Without bounds the Geocoder is searched with the same retry loop, and a null result
            // leads to the web service queried by address alone.
            Geocoder coder = new Geocoder(context, Locale.getDefault());
            List<Address> address = null;
            int maxTries = 0;

            while (address == null && maxTries < 3) {
                try {
                    address = coder.getFromLocationName(params[0], 10);
                    maxTries++;
                } catch (IOException ex) {
                    break;
                }
            }

            if (address != null) {
                for (int i=0;i<address.size();i++) {
                    Address addr = address.get(i);
                    String text = "";
                    if (addr != null && addr.getAddressLine(0) != null) {
                        text = addr.getAddressLine(0);
                        if (addr.getAddressLine(1) != null) {
                            text += ", " + addr.getAddressLine(1);
                            if (addr.getAddressLine(2) != null) {
                                text += ", " + addr.getAddressLine(2);
                            }
                        }
                    }
                    LatLng latlng = new LatLng(addr.getLatitude(), addr.getLongitude());
                    waypoints.add(new Waypoint(text, latlng));
                }
                return waypoints;
            } else {
                // Fall back to the web geocoding service without bounds
                String addressString = params[0];

                HashMap<String, String> queryParams = new HashMap<>();
                queryParams.put("address", addressString);
                try {
                    JSONObject response = MapsApiClient.fetchJson(MapsApiClient.buildRequest(context, queryParams));
                    if (response.getString("status").equalsIgnoreCase("OK")) {
                        waypoints = new ArrayList<>();

                        JSONArray json_results = response.getJSONArray("results");
                        JSONObject json_result;
                        String display;
                        double latitude, longitude;
                        for (int i=0;i<json_results.length();i++) {
                            json_result = json_results.getJSONObject(i);
                            display = json_result.getString("formatted_address");
                            latitude = json_result.getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                            longitude = json_result.getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                            LatLng latlng = new LatLng(latitude, longitude);
                            waypoints.add(new Waypoint(display, latlng));
                        }

                        return waypoints;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                } catch (IOException ex) {
                    ex.printStackTrace();
                    return null;
                }
            }
        }

        // Reached when the web service answers with a status other than OK.
        return null;
    }

    @Override
    public void onPostExecute(List<Waypoint> lines) {
        if (lines != null && lines.size() != 0) {
            listener.onAddressesFound(lines);
        } else {
            listener.onNoAddressesFound();
        }
    }
}
