/*
 * Opens SettingsLanguageActivity for a signed-in user and changes the language through its list
 * and button, with the update sent to the HTTPS server that StubServerRunner starts.
 * changeToCatalan selects the third row, presses the button, waits for the progress dialog to
 * close and returns whichever dialog is newest at that point. serverLang reads the first field
 * value of the first user from StandIn.data(). The tests compare locale, stored language and
 * server value after a successful update, with the server stopped, and with a token the server
 * does not know.
 */
package com.norralix.eventsbox.settings;

import static com.norralix.eventsbox.host.AppHost.idleUntil;
import static com.norralix.eventsbox.host.AppHost.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.CheckedTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.os.LocaleListCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.StandIn;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.host.StubServerRunner;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Picking the app's language among the event's, and sending it to the stand-in server.
 */
@RunWith(StubServerRunner.class)
public class SettingsLanguageTest {
    private SettingsLanguageActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        StandIn.reset();
        // signIn writes the token and id_event to preferences and the event and user field rows to
        // EventDatabase. It runs before the activity is built.
        signIn("ana-token");
        activity = Robolectric.buildActivity(SettingsLanguageActivity.class).setup().get();
        list = activity.findViewById(R.id.recycler_settings_language);
        // The list is measured and laid out so that rows get view holders, which row() needs.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
    }

    @After
    public void tearDown() {
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList());
        Locale.setDefault(Locale.US);
    }

    private CheckedTextView row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.settings_lang_name);
    }

    /**
     * Picks Catalan and presses the button; answers the dialog that ends the update.
     */
    private Dialog changeToCatalan() throws Exception {
        // Clearing the latest dialog means any dialog read after the click can only have been
        // opened by this change.
        ShadowDialog.reset();
        row(2).performClick();
        activity.findViewById(R.id.button_change_lang).performClick();
        // The cast throws ClassCastException if the button opens anything other than a
        // ProgressDialog.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        idleUntil(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        // After a successful update a newer AlertDialog is expected here. When nothing new opens,
        // this returns the closed progress dialog, which the refused-update test relies on.
        return ShadowDialog.getLatestDialog();
    }

    private String serverLang() throws Exception {
        // Reads users[0].fields[0].value, the field that the tests compare with the chosen
        // language code.
        return StandIn.data().getJSONArray("users").getJSONObject(0).getJSONArray("fields").getJSONObject(0).getString("value");
    }

    @Test
    public void theChosenLanguageIsSentThenTheAppSwitchesToIt() throws Exception {
        // Three languages are expected, with Spanish at position 0 and row 1 checked at the start.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("español", row(0).getText().toString());
        assertTrue(row(1).isChecked());

        Dialog confirmation = changeToCatalan();
        // The list is laid out again after the change so that the checked states are read from
        // rebound rows.
        list.layout(0, 0, 1000, 1000);
        assertTrue(row(2).isChecked());
        assertFalse(row(1).isChecked());
        assertTrue(confirmation instanceof AlertDialog && confirmation.isShowing());
        // On success the default locale, the stored app language and the server's field value must
        // all become "ca".
        assertEquals("ca", Locale.getDefault().getLanguage());
        assertEquals("ca", PreferencesNorralix.getAppLang(RuntimeEnvironment.getApplication()));
        assertEquals("ca", serverLang());
    }

    @Test
    public void withTheServerDownAToastSaysSoAndNothingChanges() throws Exception {
        // With the server stopped, the request fails. The toast must show no_internet and the
        // locale must stay English.
        StandIn.down();
        changeToCatalan();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertEquals("en", Locale.getDefault().getLanguage());
    }

    @Test
    public void aRefusedUpdateClosesTheDialogAndChangesNothing() throws Exception {
        // The server's user lookup finds no user with this token and answers error 4. The test
        // expects no confirmation dialog, no toast, and the language unchanged on the device and
        // on the server.
        StandIn.prefs().putString("token", "unknown-token").commit();
        assertTrue(changeToCatalan() instanceof ProgressDialog);
        assertEquals("en", Locale.getDefault().getLanguage());
        assertEquals("en", PreferencesNorralix.getAppLang(RuntimeEnvironment.getApplication()));
        assertEquals("es", serverLang());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
