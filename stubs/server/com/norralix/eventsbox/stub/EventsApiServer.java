package com.norralix.eventsbox.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the event platform's HTTPS API, which can't be had here: it answers POSTs to
 * /api/index.php by their form field "action" on this machine's port 443, for the host names that
 * stubs/server/hosts points here. Every answer is computed from the JSON data file (read anew for
 * each request; field_update writes it back) and carries "error" and "error_name".
 * Alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=com.norralix.eventsbox.stub.EventsApiServer -Dexec.args="stubs/server/data.json target/stub-server.jks"
 */
public class EventsApiServer {
    private static SSLContext sslContext;
    private static HttpsServer server;
    private static Path data;

    public static void main(String[] args) throws Exception {
        start(Paths.get(args[0]), Paths.get(args[1]));
        System.out.println("Events API stand-in on https://api.events-app.example/api/index.php, data " + args[0]);
    }

    public static synchronized void start(Path dataFile, Path keyStoreFile) throws Exception {
        data = dataFile;
        if (server != null) {
            return;
        }
        // Made once, before any other security provider is installed, and kept for restarts.
        if (sslContext == null) {
            KeyStore keyStore = KeyStore.getInstance("JKS");
            try (InputStream in = Files.newInputStream(keyStoreFile)) {
                keyStore.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
            keyManagers.init(keyStore, "changeit".toCharArray());
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyManagers.getKeyManagers(), null, null);
        }
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        server.createContext("/api/index.php", EventsApiServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : form.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2) {
                params.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
            }
        }
        String answer;
        synchronized (EventsApiServer.class) {
            try {
                answer = answer(params).toString();
            } catch (JSONException e) {
                answer = "{\"error\":9,\"error_name\":\"bad request\"}";
            }
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static JSONObject answer(Map<String, String> params) throws JSONException, IOException {
        JSONObject db = new JSONObject(new String(Files.readAllBytes(data), StandardCharsets.UTF_8));
        String action = params.getOrDefault("action", "");
        if (action.equals("me_get_key")) {
            JSONObject multievent = find(db.getJSONArray("multievents"), "id", params.get("me_id"));
            if (!db.getString("api_key").equals(params.get("api_key")) || multievent == null) {
                return error(2, "invalid api_key or multievent");
            }
            return ok().put("me_key", multievent.getString("key"));
        }
        if (action.equals("multievent_get")) {
            JSONObject multievent = find(db.getJSONArray("multievents"), "id", params.get("multievent"));
            if (multievent == null || !multievent.getString("key").equals(params.get("me_key"))) {
                return error(3, "invalid me_key");
            }
            return ok().put("results", multievent.getJSONArray("events"));
        }

        JSONObject user = find(db.getJSONArray("users"), "token", params.get("token"));
        JSONObject event = find(db.getJSONArray("events"), "id", params.get("event"));
        if (user == null) {
            return error(4, "unknown token");
        }
        if (event == null) {
            return error(5, "unknown event");
        }
        int userId = user.getInt("id");
        int eventId = event.getInt("id");
        JSONArray results = new JSONArray();
        switch (action) {
            case "mm_get_sessions":
            case "mm_get_sessions_multi":
                // The main role is the first; the _multi action takes any of the user's roles.
                JSONArray roles = user.getJSONArray("roles");
                int userRoles = action.endsWith("_multi") ? roles.length() : 1;
                JSONArray sessions = db.getJSONArray("sessions");
                for (int i = 0; i < sessions.length(); i++) {
                    JSONObject session = sessions.getJSONObject(i);
                    JSONArray sessionRoles = session.getJSONArray("roles");
                    boolean open = false;
                    for (int r = 0; r < userRoles; r++) {
                        open |= find(sessionRoles, roles.getInt(r));
                    }
                    if (session.getInt("event") == eventId && open) {
                        results.put(session);
                    }
                }
                return ok().put("results", results);
            case "mm_get_meetings":
                JSONArray meetings = db.getJSONArray("meetings");
                for (int i = 0; i < meetings.length(); i++) {
                    JSONObject meeting = meetings.getJSONObject(i);
                    int from = meeting.getInt("from");
                    if (meeting.getInt("event") == eventId && (from == userId || meeting.getInt("to") == userId)) {
                        results.put(new JSONObject().put("status", meeting.getInt("status"))
                                .put("sender", from == userId ? "me" : "he")
                                .put("session", meeting.getInt("session"))
                                .put("date", meeting.getString("date"))
                                .put("time_end", meeting.getString("time_end"))
                                .put("feedback", meeting.getInt("feedback")));
                    }
                }
                return ok().put("results", results);
            case "mm_get_config":
                JSONObject config = ok();
                JSONObject eventConfig = event.getJSONObject("config");
                for (Iterator<String> keys = eventConfig.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    config.put(key, eventConfig.get(key));
                }
                return config;
            case "field_update":
                JSONArray fields = new JSONArray(params.get("fields"));
                JSONArray userFields = user.getJSONArray("fields");
                for (int i = 0; i < fields.length(); i++) {
                    if (find(userFields, "id", String.valueOf(fields.getJSONObject(i).getInt("id"))) == null) {
                        return error(6, "unknown field");
                    }
                }
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject field = fields.getJSONObject(i);
                    find(userFields, "id", String.valueOf(field.getInt("id"))).put("value", field.getString("value"));
                }
                Files.write(data, db.toString(2).getBytes(StandardCharsets.UTF_8));
                return ok();
            default:
                return error(1, "unknown action");
        }
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (String.valueOf(array.getJSONObject(i).get(key)).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean find(JSONArray array, int value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("error", 0).put("error_name", "");
    }

    private static JSONObject error(int error, String name) throws JSONException {
        return new JSONObject().put("error", error).put("error_name", name);
    }
}
