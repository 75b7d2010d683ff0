/*
 * Drives MapNorralixActivity under Robolectric against the events API server that StandIn starts
 * and resets before each test. Each test signs in with a token, builds the activity and waits
 * until the user's sessions reach the count the data gives that user. It then opens Meetings and
 * checks the sessions list, its pending-meeting badges, the dialogs and the return to the main
 * menu. Static state on MapNorralixActivity, such as meeting_sessions_notis and
 * textViewMeetings1to1, is what most assertions read.
 */
package com.norralix.eventsbox;

import static com.norralix.eventsbox.host.AppHost.idleFor;
import static com.norralix.eventsbox.host.AppHost.idleUntil;
import static com.norralix.eventsbox.host.AppHost.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.host.StubServerRunner;
import com.norralix.eventsbox.notifications.NotisActivity;
import com.norralix.eventsbox.settings.SettingsLanguageActivity;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SpeedMeetingSessionsFragment;
import com.norralix.eventsbox.speedMeetings.meetings2.SpeedMeetings2Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

/**
 * The launcher, its menu and the speed-meeting sessions screen with the meetings badge, against
 * the stand-in server.
 */
@RunWith(StubServerRunner.class)
public class MainScreenTest {
    private MapNorralixActivity activity;

    @Before
    public void setUp() throws Exception {
        // Rewrites the data file to the contents read when the JVM started and starts the server,
        // so a test that edited the data or called down() leaves nothing behind.
        StandIn.reset();
    }

    /**
     * Waits for the user's sessions, the badge's, as a user opens Meetings after the start.
     */
    private void start(String token, int sessions) throws Exception {
        signIn(token);
        // The list is static, so it is emptied before the activity is built; otherwise sessions
        // from an earlier test would already satisfy the wait below.
        MapNorralixActivity.meeting_sessions_notis.clear();
        activity = Robolectric.buildActivity(MapNorralixActivity.class).setup().get();
        // The count must equal what the server's data gives this token: 2 for ana, 3 for bruno
        // with multi_rol, and 0 for carla.
        idleUntil(() -> MapNorralixActivity.meeting_sessions_notis.size() == sessions);
    }

    private RecyclerView openMeetings() throws Exception {
        activity.findViewById(R.id.menu_meetings).performClick();
        // The spinner going GONE marks the end of the sessions request; waiting for it to exist
        // first avoids reading it before the fragment's view is created.
        idleUntil(() -> activity.findViewById(R.id.speedmeeting_session_spin) != null
                && activity.findViewById(R.id.speedmeeting_session_spin).getVisibility() == View.GONE);
        RecyclerView list = activity.findViewById(R.id.recycler_speedmeetings_sessions);
        // Measuring and laying out with a fixed size makes the RecyclerView create holders,
        // without which findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    private TextView row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void startShowsTheMainMenuAndLeadsToEachScreen() throws Exception {
        start("ana-token", 2);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        // Meetings sits at position 1 of the bottom navigation, the tab whose badge is read in the
        // next test.
        assertEquals(1, MapNorralixActivity.meetings1to1Position);

        activity.findViewById(R.id.menu_notifications).performClick();
        // getNextStartedActivity removes the intent it returns, so each assertion sees only the
        // screen its own click started.
        assertEquals(NotisActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.menu_language).performClick();
        assertEquals(SettingsLanguageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        openMeetings();
        idleFor(activity, 1000);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SpeedMeetingSessionsFragment);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // Going back to the main menu removes the fragment and opens the drawer again, the reverse
        // of the two assertions above.
        activity.clickMenuMain();
        idleFor(activity, 1000);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void sessionsListTheUsersSessionsWithTheirPendingMeetingsAndTheBadge() throws Exception {
        start("ana-token", 2);
        RecyclerView list = openMeetings();
        // Session 2 is of type_exhibitor 1, session 3 of another role.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Morning speed meetings", row(list, 0, R.id.sp_session_name).getText().toString());
        assertEquals("2026-12-20 09:00 - 11:00", row(list, 0, R.id.sp_session_time).getText().toString());
        // One pending meeting that the other sent, one past meeting with no feedback.
        assertEquals("2", row(list, 0, R.id.sp_session_notis).getText().toString());
        // The same pending count reaches the static Meetings text view and the bottom navigation
        // badge.
        assertEquals("2", MapNorralixActivity.textViewMeetings1to1.getText().toString());
        idleUntil(() -> false);
        TextView tabNotification = MapNorralixActivity.bottomNavigation.getViewAtPosition(1)
                .findViewById(com.aurelhubert.ahbottomnavigation.R.id.bottom_navigation_notification);
        assertEquals("2", tabNotification.getText().toString());
        // role_max_meetings 31: the user's option 3 of that field is worth 5.
        for (SPSession session : MapNorralixActivity.meeting_sessions) {
            // Every session gets the same maximum, taken from the user's join field option rather
            // than from the session's own max_meetings.
            assertEquals(5, session.getMax_meetings_user());
        }

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Building the activity from the intent the row click started checks that the SPSession
        // survives being passed as an extra.
        SpeedMeetings2Activity sessionScreen = Robolectric.buildActivity(SpeedMeetings2Activity.class, intent).setup().get();
        assertEquals("Morning speed meetings", ((TextView) sessionScreen.findViewById(R.id.sp2_session_name)).getText().toString());
        assertEquals("2026-12-20 09:00 - 11:00", ((TextView) sessionScreen.findViewById(R.id.sp2_session_time)).getText().toString());
    }

    @Test
    public void sessionsParsedAfterTheUserLeftStillParseAndAskNoMore() throws Exception {
        start("ana-token", 2);
        openMeetings();
        SpeedMeetingSessionsFragment fragment = (SpeedMeetingSessionsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Made as the sessions' answer makes it, and done once the user is back at the menu.
        SpeedMeetingSessionsFragment.parseSpeedMeetingSessions parse = fragment.new parseSpeedMeetingSessions();
        activity.clickMenuMain();
        idleFor(activity, 500);
        parse.execute("{error:0,error_name:'',results:[{id:9,name:'Late',type:1,type_exhibitor:0,"
                + "date_start:'2026-12-20 09:00:00',date_end:'2026-12-20 10:00:00'}]}");
        idleUntil(() -> parse.getStatus() == AsyncTask.Status.FINISHED);
        idleFor(activity, 500);
        // The single result replaces the sessions list even though the screen it was meant for is
        // gone.
        assertEquals("Late", MapNorralixActivity.meeting_sessions.get(0).getName());
    }

    @Test
    public void multiRoleUsersGetTheSessionsOfAllTheirRoles() throws Exception {
        // With multi_rol the sessions of every role are loaded; the list shows 2 of the 3.
        StandIn.prefs().putBoolean("multi_rol", true).commit();
        start("bruno-token", 3);
        assertEquals(3, MapNorralixActivity.meeting_sessions_notis.size());
        assertEquals(2, openMeetings().getAdapter().getItemCount());
    }

    @Test
    public void noBadgeWithoutPendingMeetingsAndTheDrawerIconFollowsTheUnreadCount() throws Exception {
        // Three unread notifications switch the drawer icon to the notification variant.
        StandIn.prefs().putInt("total_no_read", 3).commit();
        start("carla-token", 0);
        openMeetings();
        // With no pending meetings the badge text is empty rather than "0".
        assertEquals("", MapNorralixActivity.textViewMeetings1to1.getText().toString());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(R.mipmap.ic_menu_drawer_noti, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
    }

    @Test
    public void anEventWithNoSessionsShowsTheEmptyPage() throws Exception {
        start("carla-token", 0);
        RecyclerView list = openMeetings();
        assertEquals(0, list.getAdapter().getItemCount());
        EmptyPage empty = activity.findViewById(R.id.no_sp_sessions);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void withTheServerDownTheNoInternetDialogLeadsBackToTheMainMenu() throws Exception {
        start("ana-token", 2);
        // The server stops after start() has already loaded the sessions, so only the Meetings
        // request fails.
        StandIn.down();
        openMeetings();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_internet_popup_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog's positive button leads back to the main menu: no fragment and the drawer
        // open.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(activity, 1000);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void networkingOffHidesTheListBehindItsDialog() throws Exception {
        // With networking_activated at 2 the list is hidden and the networking dialog, a platform
        // AlertDialog here, shows instead.
        StandIn.prefs().putInt("networking_activated", 2).commit();
        start("ana-token", 2);
        RecyclerView list = openMeetings();
        assertEquals(View.GONE, list.getVisibility());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.networking_title), shadowOf((android.app.AlertDialog) dialog).getTitle().toString());
    }
}
