/*
 * Static helpers around one private SharedPreferences file, plus a few UI utilities. Seven boolean
 * flags, one per app section, default to false; they are written through addValue and cleared
 * together by resetOpen. The rest opens links in a Custom Tab tinted with the event color,
 * switches the app language, reports the device's UTC offset and a current Date, tells tablets
 * from phones and blocks copy and paste in an EditText.
 */
package com.norralix.eventsbox.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.URLUtil;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.os.LocaleListCompat;

import com.norralix.eventsbox.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PreferencesApp {
    private final static String SHARED_PREFS_FILE = "PrefsNorralix";

    /**
     * Every flag is read from and written to this file in private mode, so all callers share the
     * same values.
     */
    private static SharedPreferences getSettings(Context c){
        return c.getSharedPreferences(SHARED_PREFS_FILE, Context.MODE_PRIVATE);
    }
    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a get
     * right after a set already sees the new value.
     */
    private static void addValue(String key, boolean value,Context mContext){
        SharedPreferences settings = getSettings(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Sets every flag below to false. A flag added later must also be listed here for it to be
     * reset.
     */
    public static void resetOpen(Context mContext){
        setAgendaOpen(mContext,false);
        setDocsOpen(mContext,false);
        setSurveysOpen(mContext,false);
        setESurveysOpen(mContext,false);
        setSpeakersOpen(mContext,false);
        setSponsorsOpen(mContext,false);
        setExhibitorsOpen(mContext,false);
    }
    private final static String KEY_AGENDA = "agenda";
    public static boolean getAgendaOpen(Context mContext)
    {
        // An absent key reads as false, so on a fresh install every flag is false.
        return getSettings(mContext).getBoolean(KEY_AGENDA,false);
    }
    public static void setAgendaOpen(Context mContext,boolean value)
    {
        addValue(KEY_AGENDA,value,mContext);
    }

    private final static String KEY_SPEAKERS = "speakers";
    public static boolean getSpeakersOpen(Context mContext)
    {
        return getSettings(mContext).getBoolean(KEY_SPEAKERS,false);
    }
    public static void setSpeakersOpen(Context mContext,boolean value)
    {
        addValue(KEY_SPEAKERS,value,mContext);
    }

    private final static String KEY_SPONSORS = "sponsors";
    public static boolean getSponsorsOpen(Context mContext)
    {
        return getSettings(mContext).getBoolean(KEY_SPONSORS,false);
    }
    public static void setSponsorsOpen(Context mContext,boolean value)
    {
        addValue(KEY_SPONSORS,value,mContext);
    }

    private final static String KEY_DOCS = "docs";
    public static boolean getDocsOpen(Context mContext)
    {
        return getSettings(mContext).getBoolean(KEY_DOCS,false);
    }
    public static void setDocsOpen(Context mContext,boolean value)
    {
        addValue(KEY_DOCS,value,mContext);
    }

    private final static String KEY_SURVEYS = "surveys";
    public static boolean getSurveysOpen(Context mContext)
    {
        return getSettings(mContext).getBoolean(KEY_SURVEYS,false);
    }
    public static void setSurveysOpen(Context mContext,boolean value)
    {
        addValue(KEY_SURVEYS,value,mContext);
    }

    private final static String KEY_ESURVEYS = "esurveys";
    public static boolean getESurveysOpen(Context mContext)
    {
        return getSettings(mContext).getBoolean(KEY_ESURVEYS,false);
    }
    public static void setESurveysOpen(Context mContext,boolean value)
    {
        addValue(KEY_ESURVEYS,value,mContext);
    }

    private final static String KEY_EXHIBITORS = "exhibitors";
    public static boolean getExhibitorsOpen(Context mContext)
    {
        return getSettings(mContext).getBoolean(KEY_EXHIBITORS,false);
    }
    public static void setExhibitorsOpen(Context mContext,boolean value)
    {
        addValue(KEY_EXHIBITORS,value,mContext);
    }

    /**
     * An empty string returns at once, and a string that URLUtil rejects is ignored without
     * feedback. A null url throws on equals.
     */
    public static void openUrl(String url,Context mContext){
        if (url.equals("")){
            return;
        } else {
            if (URLUtil.isValidUrl(url)) {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(PreferencesNorralix.getColor(mContext));
                CustomTabsIntent tabsIntent = builder.build();
                // NEW_TASK lets the tab start from a non-Activity context such as an application
                // context.
                tabsIntent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                tabsIntent.launchUrl(mContext, Uri.parse(url));
            }
        }
    }

    public static String sanitizeHtml(String html){
        return html;
    }

    public static void setLocale(Context mContext, String lang) {
        // When the stored event ID equals this constant, the language is forced to "en", even if
        // the caller passed an empty string.
        if (PreferencesNorralix.getIdEvent(mContext)==URLS.BMW_EVENT){
            lang = "en";
        }
        if (lang.equals("")){
            return;
        }
        // Lowercased so that "ES" and "es" give the same locale. Both the default Locale and the
        // resource configuration are changed, so strings loaded after this call use it.
        Locale myLocale = new Locale(lang.toLowerCase());
        Locale.setDefault(myLocale);
        Resources res = mContext.getResources();
        Configuration conf = res.getConfiguration();
        conf.setLocale(myLocale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
        // On versions newer than TIRAMISU, the per-app locale is also set through
        // AppCompatDelegate, using only the language part of the locale.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(myLocale.getLanguage()));
        }
    }

    /**
     * Formats the current moment in the device's default time zone, so the result is that zone's
     * offset from UTC at this instant, which can shift with daylight saving.
     */
    public static String getLocalUTC(){
        SimpleDateFormat sdfLocalUTC = new SimpleDateFormat("ZZZZZ");
        return sdfLocalUTC.format(new Date());
    }
    /**
     * Formats the current time to whole seconds and parses it back, so the returned Date has its
     * milliseconds dropped. If parsing fails, the untruncated current time is returned.
     */
    public static Date getServerDateDate(Context mContext){
        String server_utc = PreferencesNorralix.getEventUTC(mContext);
        Date server_date = new Date();
        try {
            SimpleDateFormat sdfServer = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String server_dateTime = sdfServer.format(new Date());
            server_date = sdfServer.parse(server_dateTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return server_date;
    }

    public static boolean isTablet(Context mContext){
        // The value comes from whichever resource set matches the device configuration.
        return mContext.getResources().getBoolean(R.bool.isTablet);
    }

    public static void disableCopyPaste(EditText editText){
        // Returning false from onCreateActionMode stops the selection toolbar with cut, copy and
        // paste from appearing, so the other callbacks have nothing to do.
        editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                                        return false;
                                    }
                                    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                                        return false;
                                    }
                                    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                                        return false;
                                    }
                                    public void onDestroyActionMode(ActionMode mode) {
                                    }
                                }
        );
        // Long press is also turned off for the field.
        editText.setLongClickable(false);
    }
}
