/*
 * Sends push payloads to MyGcmPushReceiver and checks the notifications it posts, through
 * Robolectric's shadow of NotificationManager. push builds the Bundle shared by the tests, and
 * appended key/value pairs add to or override its fields. posted requires exactly one
 * notification, and assertOpensNotis reads the intent saved in the notification's PendingIntent to
 * confirm that it opens NotisActivity with the expected type and event. Two tests wrap the Bundle
 * in a RemoteMessage. The last test uses the sender-and-Bundle entry, then opens NotisActivity
 * from the posted intent.
 */
package com.norralix.eventsbox.notifications;

import static com.norralix.eventsbox.host.AppHost.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.dao.NotisDAOImplem;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages, as Firebase hands them to the receiver, and the notifications that they post.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    private MyGcmPushReceiver receiver;

    @Before
    public void setUp() {
        receiver = Robolectric.buildService(MyGcmPushReceiver.class).create().get();
        // The tests rely on these two values: the expected "when" is parsed in GMT+02:00, and only
        // a push whose lang is "es" is expected to post in the bundle test.
        StandIn.prefs().putString("event_utc", "+02:00").putString("app_lang", "es").commit();
    }

    /**
     * more is read in pairs, key then value; an odd length throws ArrayIndexOutOfBoundsException
     * on the last key. A pair whose key is already set replaces the default, as action_id 41 does
     * later.
     */
    private static Bundle push(String type, String message, String... more) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("message", message);
        bundle.putString("title", "Title " + type);
        bundle.putString("created_at", "2026-12-01 10:00:00");
        bundle.putString("event", "10699");
        bundle.putString("user", "7");
        bundle.putString("action_id", "40");
        for (int i = 0; i < more.length; i += 2) {
            bundle.putString(more[i], more[i + 1]);
        }
        return bundle;
    }

    private Notification posted() {
        // The size check fails both when nothing was posted and when a second notification is
        // present, which is why the callers cancel all notifications between cases.
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    private static void assertOpensNotis(Notification notification, String type) {
        // ShadowPendingIntent.getSavedIntent gives back the intent that the PendingIntent was
        // created with.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NotisActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(type, intent.getStringExtra("type"));
        assertEquals("10699", intent.getStringExtra("event"));
    }

    @Test
    public void eachDataTypePostsItsNotificationThatOpensTheNotificationsScreen() throws Exception {
        // type, the type NotisActivity gets, the title shown
        String app = context.getString(R.string.app_name);
        // Several push types share a screen type: the channel_* types map to board, and
        // videocall_created and meeting1to1 map to 1to1. An empty expected title means the posted
        // title is the empty string. String.valueOf would turn a missing title into "null", which
        // would fail the check. Agenda pushes are expected to use the app name as their title.
        String[][] cases = {{"board", "board", "Title board"}, {"channel_like", "board", "Title channel_like"},
                {"channel_reply", "board", "Title channel_reply"}, {"meeting", "meet", ""}, {"videocall_created", "1to1", ""},
                {"exhibitor", "exhibitor", ""}, {"meeting1to1", "1to1", ""}, {"notification", "noti", "Title notification"},
                {"agenda", "agenda", app}, {"message", "message", "Title message"}};
        SimpleDateFormat eventTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        eventTime.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
        for (String[] pushCase : cases) {
            // Clears the previous case's notification so that posted() sees only the one this case
            // posts.
            manager.cancelAll();
            receiver.onMessageReceived(new RemoteMessage(push(pushCase[0], "Text " + pushCase[0])));
            Notification notification = posted();
            assertEquals(pushCase[0], pushCase[2], String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
            assertEquals("Text " + pushCase[0], notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // "when" must equal created_at read in the event zone GMT+02:00, not in the device
            // zone. For example, 10:00:00 at +02:00 is 08:00:00 UTC.
            assertEquals(eventTime.parse("2026-12-01 10:00:00").getTime(), notification.when);
            assertOpensNotis(notification, pushCase[1]);
        }
    }

    @Test
    public void aMessageShowsItsPhotoAndWithoutTextSaysPhoto() throws Exception {
        // An 8x8 PNG is written to the cache directory and passed as a file: URI, so the image can
        // be loaded without any network access.
        File photo = new File(context.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        receiver.onMessageReceived(new RemoteMessage(push("message", "", "image", photo.toURI().toString())));
        Notification notification = posted();
        // An empty message is expected to become the photo_str resource, then a space, then the
        // escaped character pair shown.
        assertEquals(context.getString(R.string.photo_str) + " \uD83D\uDCF7", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // EXTRA_PICTURE is set by BigPictureStyle, so its presence shows that the image was loaded
        // into the notification.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void theBundleEntryDropsOtherLanguagesAndStoresANotificationFirst() throws Exception {
        // A lang that differs from the stored app_lang "es" must post nothing. The same push with
        // lang "es" then posts.
        receiver.onMessageReceived("sender", push("board", "Hola", "lang", "en"));
        assertEquals(0, shadowOf(manager).size());
        receiver.onMessageReceived("sender", push("board", "Hola", "lang", "es"));
        assertOpensNotis(posted(), "board");

        manager.cancelAll();
        receiver.onMessageReceived("sender", push("notification", "Older"));
        // Waits until the older push has been posted before sending the newer one.
        idleUntil(() -> shadowOf(manager).size() == 1);
        // This push uses action_id 41 instead of the default 40.
        receiver.onMessageReceived("sender", push("notification", "Newest", "action_id", "41"));
        idleUntil(() -> new NotisDAOImplem().select(EventDatabase.getInstance(context), context).size() == 2);
        // select is expected to return the newest stored row first, with order -1.
        assertEquals(-1, new NotisDAOImplem().select(EventDatabase.getInstance(context), context).get(0).getOrder());
        // posted() still expects a single notification, so the newer push is expected to replace
        // the older one in the manager rather than add a second.
        assertOpensNotis(posted(), "noti");

        // Building the activity with the saved intent opens the screen as a tap on the
        // notification would.
        NotisActivity notis = Robolectric.buildActivity(NotisActivity.class, shadowOf(posted().contentIntent).getSavedIntent()).setup().get();
        RecyclerView list = notis.findViewById(R.id.recycler_notis);
        // Both stored pushes must be listed, and the layout then binds the first row so its text
        // can be read.
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals("Newest", ((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.notification_text_link)).getText().toString().trim());
    }
}
