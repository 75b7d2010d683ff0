package com.norralix.eventsbox.model;

import android.content.Context;

import com.norralix.eventsbox.api.ParseLocalTime;

/**
 * A notification of the event, stored to be listed in NotisActivity. The list is sorted by order.
 */
public class Notification {
    private int id;
    private int user;
    private String title;
    private String message;
    private String date;
    private int newNoti;
    private int order = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The date moved from the event's time zone to the device's; null without a date.
     */
    public String getDateLocal(Context mContext) {
        return ParseLocalTime.changeDateToLocal(mContext, date);
    }

    public int getNewNoti() {
        return newNoti;
    }

    public void setNewNoti(int newNoti) {
        this.newNoti = newNoti;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
