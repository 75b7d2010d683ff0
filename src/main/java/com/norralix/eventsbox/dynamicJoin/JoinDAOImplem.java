/*
 * Loads the user's join fields from the local database, ordered by id. Each row's options column,
 * a JSON array of objects with id and value, becomes a list of JoinOption entries.
 */
package com.norralix.eventsbox.dynamicJoin;

import android.content.Context;
import android.database.Cursor;

import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JoinDAOImplem {

    /**
     * The user's join fields with their options.
     */
    public ArrayList<Join> select(EventDatabase eventDatabase, Context mContext) {
        ArrayList<Join> joins = new ArrayList<>();
        Cursor cursor = eventDatabase.getReadableDatabase().query(EventDatabase.TABLE_JOINS,
                new String[]{"id", "ref", "value", "options"}, null, null, null, null, "id");
        while (cursor.moveToNext()) {
            ArrayList<JoinOption> joinOptions = new ArrayList<>();
            try {
                // A null options column counts as an empty array, so the field gets no options.
                JSONArray options = new JSONArray(cursor.isNull(3) ? "[]" : cursor.getString(3));
                for (int i = 0; i < options.length(); i++) {
                    JSONObject option = options.getJSONObject(i);
                    joinOptions.add(new JoinOption(option.getInt("id"), option.getString("value")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Indexes 0 to 3 follow the projection order: id, ref, value, options.
            joins.add(new Join(cursor.getInt(0), cursor.getString(1), cursor.getString(2), joinOptions));
        }
        cursor.close();
        return joins;
    }
}
