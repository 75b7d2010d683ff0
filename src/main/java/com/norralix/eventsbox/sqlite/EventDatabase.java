package com.norralix.eventsbox.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local store: the notifications received, the event's record (meetmap) and the user's
 * join fields, which the login writes.
 */
public class EventDatabase extends SQLiteOpenHelper {
    public static final String TABLE_NOTIS = "notis";
    public static final String TABLE_MEETMAP = "meetmap";
    public static final String TABLE_JOINS = "joins";

    private static EventDatabase instance;
    private final Context context;

    /**
     * One helper for the application: a new Application gets a new one.
     */
    public static synchronized EventDatabase getInstance(Context mContext) {
        Context appContext = mContext.getApplicationContext();
        if (instance == null || instance.context != appContext) {
            instance = new EventDatabase(appContext);
        }
        return instance;
    }

    private EventDatabase(Context context) {
        super(context, "event.db", null, 1);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NOTIS + " (id INTEGER, user INTEGER, title TEXT, message TEXT, "
                + "date TEXT, new_noti INTEGER, order_noti INTEGER)");
        // langs: the event's language codes, comma separated, such as "es,en".
        db.execSQL("CREATE TABLE " + TABLE_MEETMAP + " (id INTEGER PRIMARY KEY, langs TEXT)");
        // options: a JSON array of the field's options, such as [{"id":3,"value":"5"}].
        db.execSQL("CREATE TABLE " + TABLE_JOINS + " (id INTEGER PRIMARY KEY, ref TEXT, value TEXT, options TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
