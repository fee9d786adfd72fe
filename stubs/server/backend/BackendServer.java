// Stand-in for the app's backend (not available here): a small in-memory HTTP server on 127.0.0.1
// that answers the JSON requests app.api.ApiClient sends (accounts, sign-in, members, devices,
// wipe, sync). It keeps per account the rows it is given, named after the app's local tables, and
// hands back on download those created or changed since the time the request names, with the
// account's order (plan). A new account has the free plan; nothing here makes an order paid (only
// test code may). Started by the tests and the start runner on a free port.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.data.AccountLimits;
import app.json.JsonSerializer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    public static final int MAX_ATTEMPTS = 5;
    public static final int DEVICE_LIMIT = 3;

    /** An answer with an error code, as the real backend gives it. */
    static class Failure extends Exception {
        final int errorCode, detailCode;

        Failure(int errorCode, int detailCode, String message) {
            super(message);
            this.errorCode = errorCode;
            this.detailCode = detailCode;
        }
    }

    public static class Account {
        public long id;
        public String email, password, code;
        public int failures;
        /** The account's order (plan): every limit 0 and no wipe, until test code sets a paid one. */
        public final AccountLimits order = new AccountLimits();
        /** table name -> rows, each a JSON object of column -> value */
        public final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();

        public List<JSONObject> rows(String table) {
            List<JSONObject> rows = tables.get(table);
            if (rows == null) tables.put(table, rows = new ArrayList<>());
            return rows;
        }
    }

    public final Map<String, Account> accounts = new HashMap<>();
    final Map<String, Account> sessions = new HashMap<>();
    final HttpServer http;
    /** Row ids start where a real backend's would be, well above the app's template ids 1-3. */
    long nextId = 1000;

    public BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JSONObject reply;
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            JSONObject body = new JSONObject(read(exchange.getRequestBody()));
            reply = answer(path, body, auth == null ? null : sessions.get(auth.replace("Bearer ", "")));
        } catch (Failure f) {
            status = 400;
            reply = error(f.errorCode, f.detailCode, f.getMessage());
        } catch (JSONException e) {
            status = 400;
            reply = error(1, 0, e.getMessage());
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    JSONObject answer(String path, JSONObject body, Account session) throws Failure, JSONException {
        switch (path) {
            case "account/signup": return signUp(body);
            case "account/login": return login(body);
            case "account/reset-password": return resetPassword(body);
            case "devices/link": return linkMdm(body);
        }
        if (session == null) throw new Failure(4, 0, "Not signed in");
        switch (path) {
            case "members/by-username": return memberByUsername(session, body.getString("Username"));
            case "devices/add": return addDevice(session, body);
            case "devices/wipe": return wipe(session, body);
            case "sync/upload": return upload(session, body.getJSONArray("changes"));
            case "sync/download": return download(session, body.optLong("since", -1));
            case "blockschedules/add": return saveSchedule(session, body, null);
            case "blockschedules/edit": return saveSchedule(session, body, schedule(session, body));
            case "blockschedules/delete": return stamp(schedule(session, body), "DeletionTime");
        }
        throw new Failure(3, 404, "Unknown request " + path);
    }

    JSONObject signUp(JSONObject body) throws Failure, JSONException {
        String email = body.getString("email");
        if (accounts.containsKey(email)) throw new Failure(5, 0, "The user already exists");
        Account account = newAccount(email, body.getString("password"));
        account.rows("Admin").add(newRow(account).put("Username", email)
                .put("Name", body.optString("name", email)).put("Email", email).put("EmailWaypointNotification", true)
                .put("EmailNewsletterNotification", true).put("EmailAccountActivityNotification", true)
                .put("ReportNotification", true));
        return session(account);
    }

    JSONObject login(JSONObject body) throws Failure, JSONException {
        Account account = accounts.get(body.getString("email"));
        if (account == null) throw new Failure(7, 0, "Unknown user");
        if (body.isNull("password")) throw new Failure(5, 0, "The user already exists");
        if (account.failures >= MAX_ATTEMPTS) throw new Failure(14, 0, "Too many failed attempts");
        if (!account.password.equals(body.getString("password"))) {
            account.failures++;
            throw new Failure(6, 0, "Wrong password");
        }
        account.failures = 0;
        return session(account);
    }

    /** Signs in with the code sent by e-mail (the dashboard's activation link). */
    JSONObject resetPassword(JSONObject body) throws Failure, JSONException {
        Account account = accounts.get(body.getString("email"));
        if (account == null) throw new Failure(7, 0, "Unknown user");
        if (!account.code.equals(body.optString("code"))) throw new Failure(6, 0, "Wrong code");
        account.failures = 0;
        return session(account);
    }

    /** MDM enrolment: the customer's account, made on first use. */
    JSONObject linkMdm(JSONObject body) throws Failure, JSONException {
        String email = "mdm:" + body.getString("customerId");
        Account account = accounts.get(email);
        if (account == null) account = newAccount(email, body.getString("secretKey"));
        if (!account.password.equals(body.getString("secretKey"))) throw new Failure(6, 0, "Wrong key");
        return session(account);
    }

    JSONObject memberByUsername(Account account, String username) throws JSONException {
        for (JSONObject member : account.rows("Member"))
            if (username.equals(member.optString("Username"))) return member;
        JSONObject member = newRow(account).put("Username", username).put("Name", username);
        account.rows("Member").add(member);
        return member;
    }

    JSONObject addDevice(Account account, JSONObject body) throws Failure, JSONException {
        JSONObject device = find(account, "Device", "DeviceIdentifier", body.get("DeviceIdentifier"));
        if (device == null) {
            int linked = 0;
            for (JSONObject d : account.rows("Device"))
                if (d.isNull("DeletionTime")) linked++;
            if (linked >= DEVICE_LIMIT) throw new Failure(3, 714, "Device limit reached");
            device = newRow(account).put("UserAgentId", 1);
            account.rows("Device").add(device);
        }
        merge(device, body).put("DeletionTime", JSONObject.NULL);
        return device;
    }

    JSONObject wipe(Account account, JSONObject body) throws Failure, JSONException {
        if (!body.isNull("password") && !account.password.equals(body.getString("password")))
            throw new Failure(6, 0, "Wrong password");
        JSONObject device = find(account, "Device", "Id", body.getLong("deviceId"));
        if (device == null) throw new Failure(3, 404, "Unknown device");
        return stamp(device, body.getBoolean("wipe") ? "WipeTime" : "DeletionTime");
    }

    /** Applies queued changes: method 1 adds a row, 3 updates the row with its Id, 2 deletes it. */
    JSONObject upload(Account account, JSONArray changes) throws JSONException {
        for (int i = 0; i < changes.length(); i++) {
            JSONObject change = changes.getJSONObject(i);
            String table = change.getString("path");
            JSONObject parameter = change.getJSONObject("parameter");
            JSONObject row = parameter.has("Id") ? find(account, table, "Id", parameter.get("Id")) : null;
            if (row == null && table.equals("DeviceConfiguration")) row = setting(account, parameter);
            int method = change.getInt("method");
            if (row == null && method != 2) {
                row = newRow(account);
                account.rows(table).add(row);
            }
            if (row != null && method == 2) stamp(row, "DeletionTime");
            else if (row != null) merge(row, parameter);
        }
        return new JSONObject();
    }

    /** Adds a block schedule (row null) or edits row; a name another schedule has is refused with 619. */
    JSONObject saveSchedule(Account account, JSONObject body, JSONObject row) throws Failure, JSONException {
        for (JSONObject other : account.rows("BlockSchedule"))
            if (other != row && other.isNull("DeletionTime") && other.optString("Name").equals(body.optString("Name")))
                throw new Failure(619, 0, "A schedule with this name already exists");
        if (row == null) account.rows("BlockSchedule").add(row = newRow(account));
        return merge(row, body);
    }

    JSONObject schedule(Account account, JSONObject body) throws Failure, JSONException {
        JSONObject row = find(account, "BlockSchedule", "Id", body.get("Id"));
        if (row == null) throw new Failure(3, 404, "Unknown schedule");
        return row;
    }

    JSONObject download(Account account, long since) throws JSONException {
        JSONObject reply = new JSONObject();
        for (Map.Entry<String, List<JSONObject>> table : account.tables.entrySet())
            reply.put(table.getKey(), changedSince(table.getValue(), since));
        return reply.put("Order", new JsonSerializer().toJsonObject(account.order));
    }

    /** The rows created or changed after since (every row when since is -1). */
    static JSONArray changedSince(List<JSONObject> rows, long since) {
        JSONArray changed = new JSONArray();
        for (JSONObject row : rows)
            if (row.optLong("LastModificationTime", row.optLong("CreationTime")) > since) changed.put(row);
        return changed;
    }

    /** A device has one value per key: its DeviceConfiguration row for the change's key. */
    static JSONObject setting(Account account, JSONObject change) {
        for (JSONObject row : account.rows("DeviceConfiguration"))
            if (String.valueOf(change.opt("DeviceId")).equals(String.valueOf(row.opt("DeviceId")))
                    && change.optString("Key").equals(row.optString("Key"))) return row;
        return null;
    }

    Account newAccount(String email, String password) {
        Account account = new Account();
        account.id = nextId++;
        account.email = email;
        account.password = password;
        account.code = UUID.randomUUID().toString();
        account.order.orderJson = "{\"en\":\"You have the free plan.\"}";
        accounts.put(email, account);
        return account;
    }

    JSONObject newRow(Account account) throws JSONException {
        long now = System.currentTimeMillis();
        return new JSONObject().put("Id", nextId++).put("AccountId", account.id)
                .put("CreationTime", now).put("LastModificationTime", now);
    }

    JSONObject session(Account account) throws JSONException {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        return new JSONObject().put("accessToken", token).put("refreshToken", UUID.randomUUID().toString())
                .put("accountId", account.id).put("email", account.email);
    }

    static JSONObject find(Account account, String table, String key, Object value) {
        for (JSONObject row : account.rows(table))
            if (String.valueOf(value).equals(String.valueOf(row.opt(key)))) return row;
        return null;
    }

    static JSONObject merge(JSONObject row, JSONObject values) throws JSONException {
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("Id")) row.put(key, values.get(key));
        }
        return row.put("LastModificationTime", System.currentTimeMillis());
    }

    /** Sets the time key (a deletion, a wipe) to now; the row counts as changed now. */
    static JSONObject stamp(JSONObject row, String key) throws JSONException {
        long now = System.currentTimeMillis();
        return row.put(key, now).put("LastModificationTime", now);
    }

    static JSONObject error(int errorCode, int detailCode, String message) {
        try {
            return new JSONObject().put("errorCode", errorCode).put("detailCode", detailCode).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String read(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        return text.isEmpty() ? "{}" : text;
    }
}
