package com.norralix.eventsbox.agenda;

import android.content.Context;

import com.norralix.eventsbox.api.ParseLocalTime;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item of the event's agenda, as the server gives it: date and times in the event's time zone.
 */
public class Agenda {
    private final String name;
    private final String date;
    private final String time_start;
    private final String time_end;
    private final int no_end_time;
    private final String location;
    private final int favorite;

    public Agenda(JSONObject json) throws JSONException {
        name = json.getString("name");
        date = json.getString("date");
        time_start = json.getString("time_start");
        time_end = json.getString("time_end");
        no_end_time = json.optInt("no_end_time", 0);
        location = json.optString("location", "");
        favorite = json.optInt("favorite", 0);
    }

    public String getName() {
        return name;
    }

    /**
     * "HH:mm:ss" in the device's time zone.
     */
    public String getTimeStartLocal(Context mContext) {
        return timeLocal(mContext, time_start);
    }

    public String getTimeEndLocal(Context mContext) {
        return timeLocal(mContext, time_end);
    }

    private String timeLocal(Context mContext, String time) {
        String local = ParseLocalTime.changeDateToLocal(mContext, date + " " + time);
        return local.substring(local.indexOf(' ') + 1);
    }

    /**
     * 1 when the item has no end time.
     */
    public int getNo_end_time() {
        return no_end_time;
    }

    public String getLocation() {
        return location;
    }

    /**
     * 1 when the user has marked the item.
     */
    public int getFavorite(Context mContext) {
        return favorite;
    }
}
