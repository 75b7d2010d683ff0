package com.norralix.eventsbox.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's host on this machine, where Robolectric plays the device: it signs a user of the
 * stand-in server's data in, starts the launcher activity, optionally taps the entry that shows a
 * given text, then saves the screen to target/screen.png and prints the texts that it shows.
 * mvn test -Dtest=AppHost [-Dhost.token=ana-token] [-Dhost.choose=Meetings]
 */
@RunWith(StubServerRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        signIn(System.getProperty("host.token", "ana-token"));
        Activity activity = Robolectric.buildActivity(MapNorralixActivity.class).setup().get();
        idleFor(activity, 2000);
        String choose = System.getProperty("host.choose", "");
        if (!choose.isEmpty()) {
            View view = findText(activity.getWindow().getDecorView(), choose);
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            view.performClick();
            idleFor(activity, 3000);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to target/screen.png; its texts:");
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
    }

    /**
     * What the app's login leaves for the user with this token: the token and event in the
     * preferences, the event's record and the user's fields in EventDatabase.
     */
    public static void signIn(String token) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("stub.data"))), "UTF-8"));
        JSONObject user = find(data.getJSONArray("users"), "token", token);
        JSONObject event = find(data.getJSONArray("events"), "id", user.getInt("event"));
        context.getSharedPreferences("PreferencesNorralix", Context.MODE_PRIVATE).edit()
                .putString("token", token).putInt("id_event", event.getInt("id")).commit();

        ContentValues meetmap = new ContentValues();
        meetmap.put("id", event.getInt("id"));
        meetmap.put("langs", event.getJSONArray("langs").join(",").replace("\"", ""));
        EventDatabase eventDatabase = EventDatabase.getInstance(context);
        eventDatabase.getWritableDatabase().insert(EventDatabase.TABLE_MEETMAP, null, meetmap);
        JSONArray fields = user.getJSONArray("fields");
        for (int i = 0; i < fields.length(); i++) {
            JSONObject field = fields.getJSONObject(i);
            ContentValues join = new ContentValues();
            join.put("id", field.getInt("id"));
            join.put("ref", field.getString("ref"));
            join.put("value", field.getString("value"));
            join.put("options", field.optJSONArray("options") == null ? "[]" : field.getJSONArray("options").toString());
            eventDatabase.getWritableDatabase().insert(EventDatabase.TABLE_JOINS, null, join);
        }
    }

    private static JSONObject find(JSONArray array, String key, Object value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).get(key).equals(value)) {
                return array.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("No " + key + " " + value + " in the stand-in's data");
    }

    /**
     * Runs the main looper (Volley's and AsyncTask's answers land there) until done, for 10 s at most.
     */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /**
     * Also draws each step, as a device does each frame: the drawer's animation moves as it is drawn.
     */
    public static void idleFor(Activity activity, long millis) throws InterruptedException {
        View screen = activity.getWindow().getDecorView();
        Canvas frame = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        long end = System.currentTimeMillis() + millis;
        idleUntil(() -> {
            screen.draw(frame);
            return System.currentTimeMillis() > end;
        });
    }

    public static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
