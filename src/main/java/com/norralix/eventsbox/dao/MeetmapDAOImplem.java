/*
 * Reads one event's langs column from the local database and wraps it in a Meetmap.
 */
package com.norralix.eventsbox.dao;

import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.sqlite.EventDatabase;

public class MeetmapDAOImplem {

    /**
     * The stored record of the event; an event with none has no languages.
     */
    public Meetmap selectMeetmapById(EventDatabase eventDatabase, int id, Context mContext) {
        String langs = "";
        Cursor cursor = eventDatabase.getReadableDatabase().query(EventDatabase.TABLE_MEETMAP, new String[]{"langs"},
                "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        // With no matching row, langs stays empty and the Meetmap yields an empty language list.
        if (cursor.moveToFirst()) {
            langs = cursor.getString(0);
        }
        cursor.close();
        return new Meetmap(langs);
    }
}
