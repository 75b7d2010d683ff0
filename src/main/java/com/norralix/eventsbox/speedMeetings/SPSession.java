package com.norralix.eventsbox.speedMeetings;

import android.content.Context;

import com.norralix.eventsbox.api.ParseLocalTime;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A speed-meeting session of the event, with the user's pending meetings in it: those to manage
 * and those waiting for feedback.
 */
public class SPSession implements Serializable {
    private final int id;
    private final String name;
    private final int type;
    private final int type_exhibitor;
    private final String date_start;
    private final String date_end;
    private int max_meetings_user;
    private int notisManage;
    private int notisFeedback;

    /**
     * From one session of the server's answer; its dates are moved to the device's time zone.
     */
    public SPSession(JSONObject json, Context mContext) throws JSONException {
        id = json.getInt("id");
        name = json.getString("name");
        type = json.getInt("type");
        type_exhibitor = json.getInt("type_exhibitor");
        date_start = ParseLocalTime.changeDateToLocal(mContext, json.getString("date_start"));
        date_end = ParseLocalTime.changeDateToLocal(mContext, json.getString("date_end"));
        max_meetings_user = json.optInt("max_meetings", 0);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getType_exhibitor() {
        return type_exhibitor;
    }

    /**
     * "yyyy-MM-dd HH:mm - HH:mm", in local time.
     */
    public String getTime() {
        return date_start.substring(0, 16) + " - " + date_end.substring(11, 16);
    }

    public int getMax_meetings_user() {
        return max_meetings_user;
    }

    public void setMax_meetings_user(int max_meetings_user) {
        this.max_meetings_user = max_meetings_user;
    }

    public int getNotisManage() {
        return notisManage;
    }

    public void setNotisManage(int notisManage) {
        this.notisManage = notisManage;
    }

    public int getNotisFeedback(Context mContext) {
        return notisFeedback;
    }

    public void setNotisFeedback(int notisFeedback) {
        this.notisFeedback = notisFeedback;
    }
}
