/*
 * Caches the user's join fields and hands the same list to every caller. The list is loaded once
 * through JoinDAOImplem and is read again only when EventDatabase.getInstance returns a different
 * helper, which happens when the application context changes.
 */
package com.norralix.eventsbox.singleton;

import android.content.Context;

import com.norralix.eventsbox.dynamicJoin.JoinDAOImplem;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;

/**
 * The user's join fields, read once from the application's EventDatabase.
 */
public class DynamicFieldsSingleton {
    private static ArrayList<Join> joins;
    private static EventDatabase joinsDatabase;

    public static synchronized ArrayList<Join> getInstance(Context context) {
        EventDatabase eventDatabase = EventDatabase.getInstance(context);
        if (joins == null || joinsDatabase != eventDatabase) {
            joins = new JoinDAOImplem().select(eventDatabase, context);
            joinsDatabase = eventDatabase;
        }
        return joins;
    }
}
