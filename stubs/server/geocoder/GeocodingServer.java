// Stand-in for the geocoding web service that app.api.MapsApiClient calls (Google's Geocoding API
// is not to be had): a small in-memory HTTP server on 127.0.0.1 holding a table of places.
// GET ?address=...[&bounds=s,w|n,e] answers the places whose address holds every word asked for,
// those inside the bounds first; GET ?latlng=lat,lng answers the nearest place within 1 km.
// Answers in the service's JSON form. Started by the tests and the start runner on a free port.
package geocoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeocodingServer {
    /** A reverse lookup answers only a place this close, in metres. */
    public static final double MAX_DISTANCE = 1000;

    public static class Place {
        public final String address;
        public final double latitude, longitude;

        public Place(String address, double latitude, double longitude) {
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public final List<Place> places = new ArrayList<>();
    final HttpServer http;

    public GeocodingServer() throws IOException {
        places.add(new Place("Plaza Mayor, 28012 Madrid, Spain", 40.4155, -3.7074));
        places.add(new Place("Puerta del Sol, 28013 Madrid, Spain", 40.4169, -3.7035));
        places.add(new Place("Calle de Alcala 100, 28009 Madrid, Spain", 40.4217, -3.6797));
        places.add(new Place("Plaza de Cataluna, 08002 Barcelona, Spain", 41.3870, 2.1700));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static GeocodingServer start() throws IOException {
        GeocodingServer server = new GeocodingServer();
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/json";
    }

    public void stop() {
        http.stop(0);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        byte[] out;
        try {
            List<Place> found = query.containsKey("latlng") ? nearest(query.get("latlng"))
                    : search(query.get("address"), query.get("bounds"));
            out = answer(found).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException | RuntimeException e) {
            // neither address nor latlng, or numbers that don't parse
            out = "{\"status\":\"INVALID_REQUEST\",\"results\":[]}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The places holding every word of the address, those inside the bounds first. */
    List<Place> search(String address, String bounds) {
        String[] words = address.toLowerCase(Locale.ROOT).split("[\\s,]+");
        List<Place> inside = new ArrayList<>();
        List<Place> outside = new ArrayList<>();
        double[] box = bounds == null ? null : numbers(bounds.replace('|', ','));
        for (Place place : places) {
            String text = place.address.toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String word : words) {
                all &= text.contains(word);
            }
            if (!all) continue;
            boolean in = box != null && place.latitude >= box[0] && place.latitude <= box[2]
                    && place.longitude >= box[1] && place.longitude <= box[3];
            (in ? inside : outside).add(place);
        }
        inside.addAll(outside);
        return inside;
    }

    /** The place nearest to "lat,lng", if one lies within MAX_DISTANCE. */
    List<Place> nearest(String latlng) {
        double[] point = numbers(latlng);
        Place best = null;
        double bestDistance = MAX_DISTANCE;
        for (Place place : places) {
            double distance = distance(point[0], point[1], place.latitude, place.longitude);
            if (distance <= bestDistance) {
                best = place;
                bestDistance = distance;
            }
        }
        List<Place> found = new ArrayList<>();
        if (best != null) found.add(best);
        return found;
    }

    static double[] numbers(String list) {
        String[] parts = list.split(",");
        double[] values = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Double.parseDouble(parts[i].trim());
        }
        return values;
    }

    /** The great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371009 * Math.asin(Math.sqrt(a));
    }

    static JSONObject answer(List<Place> found) throws JSONException {
        JSONArray results = new JSONArray();
        for (Place place : found) {
            results.put(new JSONObject().put("formatted_address", place.address)
                    .put("geometry", new JSONObject().put("location",
                            new JSONObject().put("lat", place.latitude).put("lng", place.longitude))));
        }
        return new JSONObject().put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK").put("results", results);
    }
}
