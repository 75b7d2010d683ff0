/*
 * Posts system notifications on one channel. Each public method picks a tag and an id, then hands
 * off to show, which builds the notification and posts it under that pair. Kinds posted with id 0
 * keep one notification per tag, while meet and 1to1 use the user as the id, keeping one per tag
 * and user. Only showNotificationMessage does network I/O, fetching an optional image before
 * posting.
 */
package com.norralix.eventsbox.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.ParseLocalTime;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Posts the app's notifications. Each kind has its own tag, so a new one replaces the previous of
 * its kind, and meetings keep one notification per user.
 */
public class NotificationUtils {
    /**
     * Every notification is posted on this channel, which show creates on API 26 and later.
     */
    private static final String CHANNEL_ID = "events";
    private final Context mContext;

    public NotificationUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * img is the address of the photo sent, shown big; reading it can fail.
     */
    public void showNotificationMessage(String title, String message, String created_at, Intent intent, String img) throws IOException {
        // The image is fetched on the calling thread. An IOException while opening or reading
        // propagates and nothing is posted. Bytes that do not decode leave photo null, and the
        // notification goes out without a picture.
        Bitmap photo = null;
        if (img != null && !img.isEmpty()) {
            try (InputStream in = new URL(img).openStream()) {
                photo = BitmapFactory.decodeStream(in);
            }
        }
        show("message", 0, title, message, created_at, intent, photo);
    }

    public void showNotificationBoard(String title, String message, String created_at, Intent intent) throws IOException {
        show("board", 0, title, message, created_at, intent, null);
    }

    public void showNotificationNoti(String title, String message, String created_at, Intent intent) throws IOException {
        show("noti", 0, title, message, created_at, intent, null);
    }

    public void showNotificationAgenda(String message, String created_at, Intent intent) throws IOException {
        show("agenda", 0, mContext.getString(R.string.app_name), message, created_at, intent, null);
    }

    public void showNotificationMeet(String title, String message, String created_at, Intent intent, int user) throws IOException {
        show("meet", user, title, message, created_at, intent, null);
    }

    public void showNotification1to1(String title, String message, String created_at, Intent intent, int user) throws IOException {
        show("1to1", user, title, message, created_at, intent, null);
    }

    private void show(String tag, int id, String title, String message, String created_at, Intent intent, Bitmap photo) {
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not add a second one, so this runs on every
        // post without duplicating the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, mContext.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The request code is derived from tag and id, so "meet" with user 42 hashes "meet42" and
        // gets its own PendingIntent. FLAG_UPDATE_CURRENT puts the newest intent's extras into the
        // PendingIntent for that pair.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, (tag + id).hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // created_at is in the event's time zone; without one the notification keeps the time it is posted.
        if (created_at != null) {
            try {
                // changeDateToLocal returns the time as text in the device's zone, and this
                // formatter, in the default zone, reads it back as epoch milliseconds. An
                // unparseable date comes back unchanged and fails here, so the notification keeps
                // its posting time.
                builder.setWhen(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                        .parse(ParseLocalTime.changeDateToLocal(mContext, created_at)).getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (photo != null) {
            // Replaces the big-text style set above with the picture.
            builder.setLargeIcon(photo).setStyle(new NotificationCompat.BigPictureStyle().bigPicture(photo));
        }
        // A later post with the same tag and id replaces this one on screen.
        manager.notify(tag, id, builder.build());
    }
}
