/*
 * Maps notification rows in the local database to Notification objects and back, column by column,
 * using the same column names in both directions.
 */
package com.norralix.eventsbox.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.Notification;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

public class NotisDAOImplem {

    /**
     * The stored notifications, lowest order first.
     */
    public ArrayList<Notification> select(EventDatabase eventDatabase, Context mContext) {
        ArrayList<Notification> notifications = new ArrayList<>();
        // Passing null for the columns selects all of them, and ordering by order_noti ascending
        // gives the order NotisActivity shows.
        Cursor cursor = eventDatabase.getReadableDatabase().query(EventDatabase.TABLE_NOTIS, null, null, null,
                null, null, "order_noti");
        while (cursor.moveToNext()) {
            Notification notification = new Notification();
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so a
            // table lacking any of these seven columns fails the whole read.
            notification.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
            notification.setUser(cursor.getInt(cursor.getColumnIndexOrThrow("user")));
            notification.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            notification.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("message")));
            notification.setDate(cursor.getString(cursor.getColumnIndexOrThrow("date")));
            notification.setNewNoti(cursor.getInt(cursor.getColumnIndexOrThrow("new_noti")));
            notification.setOrder(cursor.getInt(cursor.getColumnIndexOrThrow("order_noti")));
            notifications.add(notification);
        }
        // Closed only after every row is copied out; the returned list keeps no reference to the
        // cursor.
        cursor.close();
        return notifications;
    }

    public void insert(EventDatabase eventDatabase, Notification notification) {
        ContentValues values = new ContentValues();
        values.put("id", notification.getId());
        values.put("user", notification.getUser());
        values.put("title", notification.getTitle());
        values.put("message", notification.getMessage());
        values.put("date", notification.getDate());
        values.put("new_noti", notification.getNewNoti());
        values.put("order_noti", notification.getOrder());
        // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be inserted,
        // and that result is dropped here.
        eventDatabase.getWritableDatabase().insert(EventDatabase.TABLE_NOTIS, null, values);
    }
}
