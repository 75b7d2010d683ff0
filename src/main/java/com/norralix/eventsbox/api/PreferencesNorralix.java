/*
 * Static accessors over one private SharedPreferences file, each reading or writing a single key
 * and supplying a default when the key is absent. The class keeps no state: every call looks the
 * file up again through getSettings, so a value written elsewhere is seen on the next read.
 */
package com.norralix.eventsbox.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import java.util.Locale;

/**
 * Static getters and setters over the private SharedPreferences file that the login fills with
 * the user's session and the event's settings.
 */
public class PreferencesNorralix {
    private final static String SHARED_PREFS_FILE = "PreferencesNorralix";

    private static SharedPreferences getSettings(Context c){
        return c.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
    }

    private final static String KEY_COLOR = "color";
    public static int getColor(Context mContext)
    {
        return getSettings(mContext).getInt(KEY_COLOR, Color.parseColor("#3F51B5"));
    }

    private final static String KEY_ID_EVENT = "id_event";
    public static int getIdEvent(Context mContext)
    {
        // With no stored event, the id falls back to the constant in URLS.
        return getSettings(mContext).getInt(KEY_ID_EVENT, URLS.EVENT_INT);
    }

    /**
     * The event's offset from UTC, such as "+01:00".
     */
    private final static String KEY_EVENT_UTC = "event_utc";
    public static String getEventUTC(Context mContext)
    {
        // The default "+00:00" makes ParseLocalTime treat event times as GMT.
        return getSettings(mContext).getString(KEY_EVENT_UTC, "+00:00");
    }

    private final static String KEY_TOKEN = "token";
    public static String getToken(Context mContext)
    {
        return getSettings(mContext).getString(KEY_TOKEN, "");
    }

    /**
     * 2 means networking is off for the user.
     */
    private final static String KEY_NETWORKING = "networking_activated";
    public static int getNetworkingActivated(Context mContext)
    {
        // Defaults to 1, so networking counts as on until some value is stored.
        return getSettings(mContext).getInt(KEY_NETWORKING, 1);
    }

    private final static String KEY_MULTI_ROL = "multi_rol";
    public static boolean getMultiRol(Context mContext)
    {
        return getSettings(mContext).getBoolean(KEY_MULTI_ROL, false);
    }

    private final static String KEY_TOTAL_NO_READ = "total_no_read";
    public static int getTotalNoRead(Context mContext)
    {
        return getSettings(mContext).getInt(KEY_TOTAL_NO_READ, 0);
    }

    /**
     * Until the user picks one, the app runs in the device's language.
     */
    private final static String KEY_APP_LANG = "app_lang";
    public static String getAppLang(Context mContext)
    {
        // The default is read at call time, so it follows changes to the device's locale until a
        // language is set.
        return getSettings(mContext).getString(KEY_APP_LANG, Locale.getDefault().getLanguage());
    }
    public static void setAppLang(Context mContext, String value)
    {
        // apply writes to disk in the background, but reads through getSettings in this process
        // see the new value at once.
        getSettings(mContext).edit().putString(KEY_APP_LANG, value).apply();
    }

    private final static String KEY_LAST_ID_READED = "last_id_readed";
    public static void setLastIDReaded(int value, Context mContext)
    {
        // The arguments come in the order value, then context, which is the reverse of setAppLang.
        getSettings(mContext).edit().putInt(KEY_LAST_ID_READED, value).apply();
    }

    private final static String KEY_PERMS_FAVS = "perms_favs";
    public static boolean getPermsFavs(Context mContext)
    {
        return getSettings(mContext).getBoolean(KEY_PERMS_FAVS, false);
    }
}
