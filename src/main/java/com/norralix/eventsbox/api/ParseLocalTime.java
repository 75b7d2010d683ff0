package com.norralix.eventsbox.api;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * The server gives dates in the event's time zone; the app shows them in the device's.
 */
public class ParseLocalTime {

    /**
     * "yyyy-MM-dd HH:mm:ss" at the event's UTC offset becomes the same pattern at the device's.
     * A date that does not parse is returned as it came.
     */
    public static String changeDateToLocal(Context mContext, String date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat sdfEvent = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdfEvent.setTimeZone(TimeZone.getTimeZone("GMT" + PreferencesNorralix.getEventUTC(mContext)));
        SimpleDateFormat sdfLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return sdfLocal.format(sdfEvent.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
