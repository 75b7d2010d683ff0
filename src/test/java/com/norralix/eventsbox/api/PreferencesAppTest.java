/*
 * Checks the static helpers of PreferencesApp under Robolectric against the shared Application
 * context. The helpers covered are the seven section "open" flags and their reset, openUrl's
 * rejection of invalid input, setLocale, the tablet test by smallest width, disableCopyPaste and
 * the two date helpers. tearDown clears the app-wide locales and sets the default Locale back to
 * US after each test, because the setLocale test changes both the default locale and the resource
 * configuration.
 */
package com.norralix.eventsbox.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;

import com.norralix.eventsbox.StandIn;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PreferencesAppTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Locale.setDefault is JVM-wide, so US is restored here as the default each following test
        // starts with.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
        Locale.setDefault(Locale.US);
    }

    @Test
    public void sectionFlagsPersistUntilTheReset() {
        // All seven flags are set true first, so the assertFalse after resetOpen proves that each
        // one was cleared, not merely never set.
        PreferencesApp.setAgendaOpen(context, true);
        PreferencesApp.setDocsOpen(context, true);
        PreferencesApp.setSurveysOpen(context, true);
        PreferencesApp.setESurveysOpen(context, true);
        PreferencesApp.setSpeakersOpen(context, true);
        PreferencesApp.setSponsorsOpen(context, true);
        PreferencesApp.setExhibitorsOpen(context, true);
        assertTrue(PreferencesApp.getAgendaOpen(context) && PreferencesApp.getDocsOpen(context) && PreferencesApp.getSurveysOpen(context)
                && PreferencesApp.getESurveysOpen(context) && PreferencesApp.getSpeakersOpen(context)
                && PreferencesApp.getSponsorsOpen(context) && PreferencesApp.getExhibitorsOpen(context));
        PreferencesApp.resetOpen(context);
        assertFalse(PreferencesApp.getAgendaOpen(context) || PreferencesApp.getDocsOpen(context) || PreferencesApp.getSurveysOpen(context)
                || PreferencesApp.getESurveysOpen(context) || PreferencesApp.getSpeakersOpen(context)
                || PreferencesApp.getSponsorsOpen(context) || PreferencesApp.getExhibitorsOpen(context));
    }

    @Test
    public void openUrlOpensValidUrlsOnly() {
        // Neither an empty string nor text without a scheme may start anything.
        // getNextStartedActivity returns started intents one at a time, so a null here covers both
        // calls.
        PreferencesApp.openUrl("", context);
        PreferencesApp.openUrl("not a url", context);
        assertNull(shadowOf(context).getNextStartedActivity());
        // The valid address must go out unchanged as an ACTION_VIEW intent with
        // FLAG_ACTIVITY_NEW_TASK. Android requires that flag when an activity is started from a
        // non-Activity context such as this Application.
        PreferencesApp.openUrl("https://example.org/a", context);
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.org/a", intent.getDataString());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void setLocaleSwitchesTheLanguageExceptForTheFixedEvent() {
        // An empty language is expected to give English. The capitalised "ES" must still come out
        // as lowercase "es", both as the JVM default and as the first locale of the resource
        // configuration.
        PreferencesApp.setLocale(context, "");
        assertEquals("en", Locale.getDefault().getLanguage());
        PreferencesApp.setLocale(context, "ES");
        assertEquals("es", Locale.getDefault().getLanguage());
        assertEquals("es", context.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // With id_event set to the fixed event id from URLS, setLocale with an empty language is
        // expected to leave English as the default.
        StandIn.prefs().putInt("id_event", URLS.BMW_EVENT).commit();
        PreferencesApp.setLocale(context, "");
        assertEquals("en", Locale.getDefault().getLanguage());
    }

    @Test
    public void isTabletIsFalseOnAPhone() {
        assertFalse(PreferencesApp.isTablet(context));
    }

    /**
     * The sw600dp qualifier gives a smallest width of exactly 600dp, the lowest value at which
     * isTablet is expected to answer true.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void isTabletIsTrueFrom600dp() {
        assertTrue(PreferencesApp.isTablet(context));
    }

    @Test
    public void disableCopyPasteStopsSelectionAndLongPress() {
        EditText editText = new EditText(context);
        PreferencesApp.disableCopyPaste(editText);
        // Returning false from onCreateActionMode stops Android from starting the selection action
        // mode, so no copy or paste menu can appear.
        assertFalse(editText.getCustomSelectionActionModeCallback().onCreateActionMode(null, null));
        assertFalse(editText.isLongClickable());
    }

    @Test
    public void datesComeInTheirPatterns() {
        // Android gives "+02:00" (or "Z"), the JVM under Robolectric "+0200".
        assertTrue(PreferencesApp.getLocalUTC().matches("Z|[+-]\\d\\d:?\\d\\d"));
        long now = System.currentTimeMillis();
        // The server time must fall within 2 s after now and at most 1 s before it. For example, a
        // clock at 12:00:00.700 gives a server time of 12:00:00.000 once the milliseconds are
        // dropped, which is a difference of 700 ms.
        long server = PreferencesApp.getServerDateDate(context).getTime();
        // The pattern keeps whole seconds.
        assertEquals(0, server % 1000);
        assertTrue(now - server < 2000 && now - server >= -1000);
    }
}
