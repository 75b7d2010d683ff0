/*
 * Calls EventsAPI.getMultieventKey against the HTTPS server that StubServerRunner starts, and
 * records each IResult callback as a string in answers. Each test can then check which request
 * type answered and whether it failed. The success test waits for the first answer and parses the
 * JSON after the request-type prefix. The two failure tests change the server's api_key or stop
 * the server before calling. StandIn.reset is called before every test.
 */
package com.norralix.eventsbox.api;

import static com.norralix.eventsbox.host.AppHost.idleFor;
import static com.norralix.eventsbox.host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.host.StubServerRunner;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * The multievent list: key request, then events request, against the stand-in server.
 */
@RunWith(StubServerRunner.class)
public class EventsAPITest {
    /**
     * The activity is built with setup() so that it has a window; idleFor draws that window's
     * decor view on each step.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Each success appends "<requestType> <response>" and each failure appends "<requestType>
     * error", so answers.toString() shows the order and type of every callback.
     */
    private final ArrayList<String> answers = new ArrayList<>();
    private final EventsAPI api = new EventsAPI(new IResult() {
        @Override
        public void notifySuccess(String requestType, String response) {
            answers.add(requestType + " " + response);
        }

        @Override
        public void notifyError(String requestType, VolleyError error) {
            answers.add(requestType + " error");
        }
    }, activity);

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
    }

    @Test
    public void theAcceptedKeyBringsTheMultieventsEvents() throws Exception {
        api.getMultieventKey(URLS.MULTIEVENT_ID);
        // idleUntil gives up after 200 steps of 50 ms. A missing answer then fails the size check
        // below instead of hanging the test.
        idleUntil(() -> !answers.isEmpty());
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).startsWith("multievent_get "));
        JSONObject answer = new JSONObject(answers.get(0).substring("multievent_get ".length()));
        assertEquals(0, answer.getInt("error"));
        assertEquals("Norralix Summit", answer.getJSONArray("results").getJSONObject(0).getString("name"));
    }

    @Test
    public void aRefusedKeyReachesNotifyErrorAndSendsNothingOn() throws Exception {
        // The server's me_get_key branch compares the posted api_key with this value, so the key
        // request gets error 2 instead of a key.
        StandIn.write(StandIn.data().put("api_key", "another-key"));
        api.getMultieventKey(URLS.MULTIEVENT_ID);
        // Waits the full 1.5 s rather than stopping at the first answer, so any extra callback
        // after the error would also show up in the equality check.
        idleFor(activity, 1500);
        assertEquals("[multievent_get error]", answers.toString());
    }

    @Test
    public void aServerThatIsDownReachesNotifyError() throws Exception {
        StandIn.down();
        api.getMultieventKey(URLS.MULTIEVENT_ID);
        idleUntil(() -> !answers.isEmpty());
        assertEquals("[multievent_get error]", answers.toString());
    }
}
