/*
 * Builds the main screen from four parts: a toolbar whose custom icon opens the drawer, a drawer
 * with entries for meetings, notifications and language, a two-tab bottom navigation, and a
 * fragment container. The container holds the meetings screen, or is emptied for the main menu.
 * Tab selection and the drawer's meetings entry both go through showMeetings and clickMenuMain,
 * which keep the selected tab and the drawer in step. onCreate posts a request whose answer fills
 * the static session list, then shows the main menu with the drawer open. The static fields are
 * assigned in onCreate and read by other screens, so they hold whatever the most recently created
 * instance put there.
 */
package com.norralix.eventsbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.interfaces.MenuHomeClicked;
import com.norralix.eventsbox.notifications.NotisActivity;
import com.norralix.eventsbox.settings.SettingsLanguageActivity;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speedMeetings.SPSession;
import com.norralix.eventsbox.speedMeetings.SpeedMeetingSessionsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main screen: the toolbar with the drawer toggle, the drawer that is the main menu, the
 * screen chosen in it and the bottom navigation. The screens reach its parts through the statics.
 */
public class MapNorralixActivity extends AppCompatActivity implements MenuHomeClicked {

    /**
     * Every session of the event, filled by the sessions screen.
     */
    public static ArrayList<SPSession> meeting_sessions = new ArrayList<>();
    /**
     * The user's sessions, loaded at start, on which the pending meetings are counted for the badge.
     */
    public static ArrayList<SPSession> meeting_sessions_notis = new ArrayList<>();
    /**
     * Assigned from the layout in onCreate, so it is null until the first onCreate runs.
     */
    public static TextView textViewMeetings1to1;
    public static AHBottomNavigation bottomNavigation;
    /**
     * Index of the meetings tab. It stays -1, which matches no tab, until onCreate adds the tabs
     * and sets it to 1.
     */
    public static int meetings1to1Position = -1;
    /**
     * Static so other screens can reach the toggle; each onCreate replaces it with a new one.
     */
    public static ActionBarDrawerToggle toggle;

    private DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_norralix);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        // The app name serves as both accessibility strings, for opening and for closing the
        // drawer.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        // The drawer icon is the app's own, which changes with the unread notifications.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
        // With the default indicator turned off, the toggle hands navigation clicks to this
        // listener, so this listener is what opens the drawer.
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });
        // Brings the toolbar's indicator in line with the settings above and with the drawer's
        // current state.
        toggle.syncState();

        textViewMeetings1to1 = findViewById(R.id.textViewMeetings1to1);
        findViewById(R.id.menu_meetings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMeetings();
            }
        });
        findViewById(R.id.menu_notifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MapNorralixActivity.this, NotisActivity.class));
            }
        });
        findViewById(R.id.menu_language).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MapNorralixActivity.this, SettingsLanguageActivity.class));
            }
        });

        bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.addItem(new AHBottomNavigationItem(getString(R.string.menu_main), android.R.drawable.ic_menu_sort_by_size));
        bottomNavigation.addItem(new AHBottomNavigationItem(getString(R.string.menu_meetings), android.R.drawable.ic_menu_my_calendar));
        // Must match the order of the addItem calls: the meetings tab was added second, so it sits
        // at index 1.
        meetings1to1Position = 1;
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                if (position == meetings1to1Position) {
                    showMeetings();
                } else {
                    clickMenuMain();
                }
                return true;
            }
        });

        // Runs before the main menu shows, but the answer arrives later and asynchronously, then
        // fills meeting_sessions_notis.
        loadMeetingSessions();
        // Empties the container, selects the first tab and opens the drawer, so the app starts on
        // the main menu.
        clickMenuMain();
    }

    private void showMeetings() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, new SpeedMeetingSessionsFragment())
                .commit();
        // Passing false keeps the tab listener from firing, so selecting the tab here does not
        // call showMeetings a second time.
        bottomNavigation.setCurrentItem(meetings1to1Position, false);
        drawer.closeDrawer(GravityCompat.START);
    }

    @Override
    public void clickMenuMain() {
        // Removing whatever fragment is shown leaves the drawer as the main menu. If the container
        // is already empty, nothing is removed.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        bottomNavigation.setCurrentItem(0, false);
        drawer.openDrawer(GravityCompat.START);
    }

    /**
     * The user's sessions, as the sessions screen asks for them.
     */
    private void loadMeetingSessions() {
        // POSTs the form parameters built in getParams. No error listener is passed, so a failed
        // request leaves meeting_sessions_notis as it was.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.events-app.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject parent = new JSONObject(response);
                            // Only an error value of 0 replaces the list; any other value keeps
                            // the previous sessions.
                            if (parent.getInt("error") == 0) {
                                JSONArray results = parent.getJSONArray("results");
                                // The list is cleared before parsing, so if a result fails midway
                                // the list holds only the sessions parsed before it.
                                meeting_sessions_notis.clear();
                                for (int i = 0; i < results.length(); i++) {
                                    meeting_sessions_notis.add(new SPSession(results.getJSONObject(i), MapNorralixActivity.this));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, null) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Users with several roles get the multi-role action; both actions send the same
                // event id and token.
                params.put("action", PreferencesNorralix.getMultiRol(MapNorralixActivity.this) ? "mm_get_sessions_multi" : "mm_get_sessions");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(MapNorralixActivity.this)));
                params.put("token", PreferencesNorralix.getToken(MapNorralixActivity.this));
                return params;
            }
        };
        VolleySingleton.getInstance(this).addToRequestQueue(postRequest);
    }
}
