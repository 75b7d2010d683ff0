package com.norralix.eventsbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.norralix.eventsbox.stub.EventsApiServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * The tests' hold on the events API stand-in (its data file and whether it runs) and on the
 * preferences that the app's login and settings leave.
 */
public class StandIn {
    private static final Path DATA = Paths.get(System.getProperty("stub.data"));
    private static final String ORIGINAL = read();

    private static String read() {
        try {
            return new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JSONObject data() throws Exception {
        return new JSONObject(read());
    }

    public static void write(JSONObject data) throws Exception {
        Files.write(DATA, data.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Back to the data the JVM began with (read at the first call), with the server running.
     */
    public static void reset() throws Exception {
        Files.write(DATA, ORIGINAL.getBytes(StandardCharsets.UTF_8));
        EventsApiServer.start(DATA, Paths.get(System.getProperty("stub.keystore")));
    }

    public static void down() {
        EventsApiServer.stop();
    }

    public static SharedPreferences.Editor prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PreferencesNorralix", Context.MODE_PRIVATE).edit();
    }
}
