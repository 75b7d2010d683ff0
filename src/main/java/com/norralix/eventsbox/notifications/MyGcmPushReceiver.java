/*
 * Turns incoming push payloads into system notifications that open NotisActivity when tapped. Each
 * message's "type" key picks a branch, which builds an intent carrying a normalized "type" extra
 * and the raw "event" extra. It then hands that intent to one of the show helpers, which set
 * launch flags and pass it to a freshly built NotificationUtils. The Bundle overload first drops
 * messages whose language differs from the app's. For the "notification" type, that overload saves
 * the record through addNewNotisTask and posts only once the insert is done. The fields event,
 * notisDAOImplem and eventDatabase carry values from the receiving method into that task.
 */
package com.norralix.eventsbox.notifications;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.NotisDAOImplem;
import com.norralix.eventsbox.model.Notification;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The DAO and database fields are assigned only by the "notification" branches, so addNewNotisTask
 * can run only after one of those branches has set them.
 */
public class MyGcmPushReceiver extends FirebaseMessagingService {

    private static final String TAG = "MyGcmPushReceiver";
    /**
     * Overwritten by every show helper, so it only ever holds the most recently built
     * NotificationUtils.
     */
    private NotificationUtils notificationUtils;
    private DAOFactory daoFactory;
    private NotisDAOImplem notisDAOImplem;
    /**
     * event is rewritten by every incoming message; onPostExecute reads the field when it runs,
     * not the value it had when the task was started.
     */
    private String event, idNoti;
    private EventDatabase eventDatabase;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Keys absent from the data map come back as null from getData().get, which the branches
        // below pass on unchecked.
        super.onMessageReceived(remoteMessage);
        String type     = remoteMessage.getData().get("type");
        String message  = remoteMessage.getData().get("message");
        String date     = remoteMessage.getData().get("created_at");
        event = remoteMessage.getData().get("event");

        Intent intent;

        // A payload with no "type" key shows nothing; an unknown type also falls through the
        // switch without effect.
        if ( type != null )
            switch (type) {
                // These three types share the board notification, and the intent always carries
                // "board" so NotisActivity sees a single kind.
                case "board":
                case "channel_like":
                case "channel_reply":
                    intent = new Intent(getApplicationContext(), NotisActivity.class);
                    intent.putExtra("type", "board");
                    intent.putExtra("event", event);
                    String title_board = remoteMessage.getData().get("title");

                    try {
                        showNotificationBoard(getApplicationContext(), title_board, message, date, intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case "meeting":
                    // Integer.parseInt throws NumberFormatException when "user" is missing or not
                    // numeric, and the IOException handler below does not catch it.
                    int user = Integer.parseInt(remoteMessage.getData().get("user"));

                    intent = new Intent(getApplicationContext(), NotisActivity.class);
                    intent.putExtra("type", "meet");
                    intent.putExtra("event", event);

                    try {
                        // The meeting notification gets an empty title; only the body, date and
                        // user id vary.
                        showNotificationMeet(getApplicationContext(), "", message, date, intent, user);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case "videocall_created":
                case "exhibitor":
                case "meeting1to1":
                    int user1to1 = Integer.parseInt(remoteMessage.getData().get("user"));

                    intent = new Intent(getApplicationContext(), NotisActivity.class);

                    // Only "exhibitor" keeps its own intent type; "videocall_created" and
                    // "meeting1to1" are both reported as "1to1".
                    if ( type.equals("exhibitor") )
                        intent.putExtra("type", "exhibitor");
                    else
                        intent.putExtra("type", "1to1");

                    intent.putExtra("event", event);

                    try {
                        showNotification1to1(getApplicationContext(), "", message, date, intent, user1to1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case "notification":
                    String user_notification = remoteMessage.getData().get("user");
                    // Kept in a field as well as parsed below, so the numeric id is the same value
                    // recorded as last read.
                    idNoti = remoteMessage.getData().get("action_id");
                    String title = remoteMessage.getData().get("title");

                    daoFactory = new DAOFactory();
                    notisDAOImplem = daoFactory.createNotisDAOImplem();
                    eventDatabase = EventDatabase.getInstance(getApplicationContext());

                    Notification notification = new Notification();
                    // Integer.valueOf throws NumberFormatException for a missing or non-numeric
                    // "action_id" or "user", which stops the branch before anything is shown.
                    notification.setId(Integer.valueOf(idNoti));
                    notification.setUser(Integer.valueOf(user_notification));
                    notification.setMessage(message);
                    notification.setDate(date);
                    // A new notification starts with a newNoti value of 0.
                    notification.setNewNoti(0);
                    notification.setTitle(title);

                    // Marks this id as the last one read before the notification is even shown.
                    PreferencesNorralix.setLastIDReaded(Integer.valueOf(idNoti), getApplicationContext());

                    intent = new Intent(getApplicationContext(), NotisActivity.class);
                    intent.putExtra("type", "noti");
                    intent.putExtra("event", event);
                    try {
                        // Integer.parseInt(event) is evaluated before the call, so a missing or
                        // non-numeric "event" throws NumberFormatException outside what the
                        // IOException catch covers.
                        showNotificationNoti(getApplicationContext(), title, message, date, intent, Integer.parseInt(event));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case "agenda":
                    intent = new Intent(getApplicationContext(), NotisActivity.class);
                    intent.putExtra("type", "agenda");
                    intent.putExtra("event", event);
                    try {
                        showNotificationAgenda(getApplicationContext(), message, date, intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case "message":
                    String imgName = remoteMessage.getData().get("image");
                    String sender_name = remoteMessage.getData().get("title");

                    intent = new Intent(getApplicationContext(), NotisActivity.class);
                    intent.putExtra("type", "message");
                    intent.putExtra("event", event);

                    // message.equals throws NullPointerException when the payload has no
                    // "message"; an empty message is replaced by the localized photo label plus an
                    // emoji.
                    if ( message.equals("") ) {
                        String emoji = getEmojiByUnicode(0x1F4F7);
                        message = getString(R.string.photo_str)+" "+emoji;
                    }

                    try {
                        showNotificationMessage(getApplicationContext(), sender_name, message, date, intent, imgName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
    }

    /**
     * Bundle-based variant of the dispatch above. It adds a language filter, and in the
     * "notification" branch it stores the record before posting.
     */
    public void onMessageReceived(String from, Bundle bundle) {
        Log.d("notiiiiiiii", "onMessageReceived: ");
        String type = bundle.getString("type");
        String message = bundle.getString("message");
        String date = bundle.getString("created_at");
        event = bundle.getString("event");
        // A missing "lang" key becomes "", and surrounding whitespace is trimmed so " es "
        // compares equal to "es".
        String lang = bundle.getString("lang", "").trim();

        Log.d("notiiiiiiii 1",bundle.toString());

        // An empty language disables filtering. Otherwise a mismatch drops the message silently:
        // for example, lang "es" while the app language is "en" returns here and shows nothing.
        if ( !lang.equals("") ) {
            if ( !lang.equals(PreferencesNorralix.getAppLang(getApplicationContext())) ) {
                return;
            }
        }

        Log.d("notiiiiiiii 2",bundle.toString());

        Intent intent;

        Log.d("notiiiiiiii 3",bundle.toString());


        if ( type != null )
            switch (type) {
                case "board":
                case "channel_like":
                case "channel_reply":
                    intent = new Intent(getApplicationContext(), NotisActivity.class);
                    intent.putExtra("type", "board");
                    intent.putExtra("event", event);
                    String title_board = bundle.getString("title");

                    try {
                        showNotificationBoard(getApplicationContext(), title_board, message, date, intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case "meeting":
                    int user = Integer.parseInt(bundle.getString("user"));

                    intent = new Intent(getApplicationContext(), NotisActivity.class);
                    intent.putExtra("type", "meet");
                    intent.putExtra("event", event);

                    try {
                        showNotificationMeet(getApplicationContext(), "", message, date, intent, user);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case "videocall_created":
                case "exhibitor":
                case "meeting1to1":
                    int user1to1 = Integer.parseInt(bundle.getString("user"));

                    intent = new Intent(getApplicationContext(), NotisActivity.class);

                    if ( type.equals("exhibitor") )
                        intent.putExtra("type", "exhibitor");
                    else
                        intent.putExtra("type", "1to1");

                    intent.putExtra("event", event);

                    try {
                        showNotification1to1(getApplicationContext(), "", message, date, intent, user1to1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case "notification":
                    String user_notification = bundle.getString("user");
                    idNoti = bundle.getString("action_id");
                    String title = bundle.getString("title");

                    daoFactory = new DAOFactory();
                    notisDAOImplem = daoFactory.createNotisDAOImplem();
                    eventDatabase = EventDatabase.getInstance(getApplicationContext());

                    Notification notification = new Notification();
                    notification.setId(Integer.valueOf(idNoti));
                    notification.setUser(Integer.valueOf(user_notification));
                    notification.setMessage(message);
                    notification.setDate(date);
                    notification.setNewNoti(0);
                    notification.setTitle(title);

                    PreferencesNorralix.setLastIDReaded(Integer.valueOf(idNoti), getApplicationContext());

                    // Posting waits until the task has read the stored list and inserted the
                    // record, so the system notification appears only after the row exists.
                    new addNewNotisTask().execute(notification);
                    break;
                case "agenda":
                    intent = new Intent(getApplicationContext(), NotisActivity.class);
                    intent.putExtra("type", "agenda");
                    intent.putExtra("event", event);
                    try {
                        showNotificationAgenda(getApplicationContext(), message, date, intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case "message":
                    String imgName = bundle.getString("image");
                    String sender_name = bundle.getString("title");

                    intent = new Intent(getApplicationContext(), NotisActivity.class);
                    intent.putExtra("type", "message");
                    intent.putExtra("event", event);

                    if ( message.equals("") ) {
                        String emoji = getEmojiByUnicode(0x1F4F7);
                        message = getString(R.string.photo_str)+" "+emoji;
                    }

                    try {
                        showNotificationMessage(getApplicationContext(), sender_name, message, date, intent, imgName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
            }
    }

    private void showNotificationMessage(Context context, String title, String body, String date, Intent intent, String img) throws IOException {
        notificationUtils = new NotificationUtils(context);
        // NEW_TASK is needed to start an activity from this non-activity context; CLEAR_TASK makes
        // the tap open NotisActivity in a fresh task instead of on top of existing screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, body, date, intent, img);
    }

    private void showNotificationBoard(Context context, String title, String body, String date, Intent intent) throws IOException {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationBoard(title, body, date, intent);
    }

    private void showNotificationNoti(Context context, String title, String body, String date, Intent intent, int event) throws IOException {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationNoti(title, body, date, intent);
    }

    private void showNotificationAgenda(Context context, String body, String date, Intent intent) throws IOException {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationAgenda(body, date, intent);
    }

    private void showNotificationMeet(Context context, String title, String body, String date, Intent intent, int user) throws IOException {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMeet(title, body, date, intent, user);
    }

    private void showNotification1to1(Context context, String title, String body, String date, Intent intent, int user) throws IOException {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotification1to1(title, body, date, intent, user);
    }

    /**
     * Character.toChars yields one char for a code point in the Basic Multilingual Plane and a
     * surrogate pair above it. 0x1F4F7 is above it, so the string has length 2; an invalid code
     * point throws IllegalArgumentException.
     */
    public String getEmojiByUnicode(int unicode){
        return new String(Character.toChars(unicode));
    }

    /**
     * Computes the new notification's order from the stored list, stores it, then posts it.
     */
    private class addNewNotisTask extends AsyncTask<Notification,String, Notification> {

        @Override
        protected Notification doInBackground(Notification... addNotis) {
            // Only the first argument is handled; execute is called with exactly one notification.
            Notification notification = addNotis[0];

            // The read runs on the background thread, keeping the database off the main thread.
            ArrayList<Notification> oldNotis = notisDAOImplem.select(eventDatabase, getApplicationContext());

            // The new record's order is one less than the first stored record's order: if that
            // record has order 5, the new one gets 4. With an empty list, setOrder is not called
            // and the order stays as Notification initializes it.
            if ( oldNotis.size()> 0 )
                notification.setOrder(oldNotis.get(0).getOrder()-1);

            // The insert must finish here because onPostExecute, which shows the notification,
            // runs only after doInBackground returns.
            notisDAOImplem.insert(eventDatabase, notification);

            return addNotis[0];
        }

        @Override
        protected void onPostExecute(Notification notification) {
            super.onPostExecute(notification);

            Intent intent = new Intent(getApplicationContext(), NotisActivity.class);
            intent.putExtra("type", "noti");
            intent.putExtra("event", event);

            try {
                showNotificationNoti(getApplicationContext(), notification.getTitle(), notification.getMessage(), notification.getDate(), intent, Integer.parseInt(event));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
