/*
 * Shows the speed-meeting sessions of the current event and keeps the meetings badge in the host
 * activity up to date. Three POST requests run in a fixed chain. The pending-meetings request
 * counts pending requests and missing feedback per session, then refreshes the badge. The sessions
 * request is parsed on a background task into the adapter's list and the static
 * MapNorralixActivity.meeting_sessions. The config request applies the per-user meeting limit,
 * then hides the spinner and shows or hides the empty page. The fragment and MapNorralixActivity
 * share state through that activity's static fields. Each callback checks isAdded and getActivity
 * before it touches views or starts the next request.
 */
package com.norralix.eventsbox.speedMeetings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.eventsbox.CustomView.SimpleDividerItemDecoration;
import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.ParseLocalTime;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dynamicJoin.JoinOption;
import com.norralix.eventsbox.interfaces.MenuHomeClicked;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.singleton.DynamicFieldsSingleton;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.speedMeetings.meetings2.SpeedMeetings2Activity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class SpeedMeetingSessionsFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * The adapter holds this same list, which is filled in place. Changes show only after
     * notifyDataSetChanged.
     */
    private ArrayList<SPSession> sessionsArrayList;
    private SPSessionAdapter adapter;
    private SpinKitView spinKitView;
    private EmptyPage emptyPage;


    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Turns on options-menu callbacks so onPrepareOptionsMenu can clear the menu for this
        // screen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_speed_meeting_sessions, container, false);
        recyclerView = v.findViewById(R.id.recycler_speedmeetings_sessions);

        // When networking is 2, the list is hidden and a non-cancelable dialog appears. Its OK
        // button asks the host, if it implements MenuHomeClicked, to go to the main menu. Loading
        // still goes on below.
        if(PreferencesNorralix.getNetworkingActivated(getContext()) == 2) {
            recyclerView.setVisibility(View.GONE);
            final AlertDialog.Builder builder  = new AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.networking_title))
                    .setMessage(getString(R.string.networking_desc))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MenuHomeClicked homeClicked = (MenuHomeClicked) getActivity();

                            if(homeClicked != null)  {
                                homeClicked.clickMenuMain();
                            }                        }
                    })
                    .show();
        }

        emptyPage = v.findViewById(R.id.no_sp_sessions);
        emptyPage.setTextView1(getString(R.string.sm_empty_sessions));
        emptyPage.setTextView2("");

        spinKitView = v.findViewById(R.id.speedmeeting_session_spin);

        sessionsArrayList = new ArrayList<>();
        // A tapped session is passed whole as an intent extra, so SPSession must be Serializable
        // or Parcelable.
        adapter = new SPSessionAdapter(getActivity(), sessionsArrayList, true, new SPSessionAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SPSession sessionSelected) {
                Intent intent = new Intent(getActivity(),  SpeedMeetings2Activity.class);
                intent.putExtra("session", sessionSelected);
                startActivity(intent);
            }
        });
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()) );
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        // The spinner stays visible until the config request finishes. If the sessions request
        // fails, it is hidden in that failure callback instead.
        spinKitView.setVisibility(View.VISIBLE);
        // Starts the chain: pending meetings first, then sessions, then config.
        getPendingMeetings1to1();

        return v;
    }

    /**
     * On success, parsing moves to a background task. On failure, a dialog leads back to the main
     * menu, the spinner is hidden, and config is never requested.
     */
    private void getSpeedMeetingSessions() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.events-app.example/api/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && (getActivity() != null) ) {
                            new parseSpeedMeetingSessions().execute(response);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        if (isAdded() && (getActivity() != null) ) {
                            new androidx.appcompat.app.AlertDialog.Builder(getContext())
                                    .setTitle(SpeedMeetingSessionsFragment.this.getString(R.string.no_internet_popup_title))
                                    .setMessage(SpeedMeetingSessionsFragment.this.getString(R.string.no_internet_popup_text))
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            MenuHomeClicked homeClicked = (MenuHomeClicked) getActivity();

                                            if(homeClicked != null)  {
                                                homeClicked.clickMenuMain();
                                            }                                        }
                                    })
                                    .show();

                            spinKitView.setVisibility(View.GONE);
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                // Multi-role users get a different server action for the session list.
                if (PreferencesNorralix.getMultiRol(getActivity())) {
                    params.put("action","mm_get_sessions_multi");
                } else {
                    params.put("action","mm_get_sessions");
                }
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * doInBackground clears both lists before parsing, so a repeat call replaces the data instead
     * of adding to it. After a parse failure the lists stay empty or partly filled. onPostExecute
     * runs on the main thread and starts the config request if the fragment is still added.
     */
    public class parseSpeedMeetingSessions extends AsyncTask<String, String, String>{
        // Taken when the task is made: the fragment may leave its activity while this parses.
        private final Context context = getActivity();

        @Override
        protected String doInBackground(String ... params) {
            MapNorralixActivity.meeting_sessions.clear();
            sessionsArrayList.clear();
            try {
                // params[0] is the raw response body.
                parseJSONgetSpeedMeetingSessions(params[0], context);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String params) {
            super.onPostExecute(params);
            if (isAdded() && (getActivity() != null) ) {
                // The config request starts only after both lists are filled, because
                // parseJSONgetSpeedMeetings writes limits into meeting_sessions.
                getConfig();
            }
        }
    }

    /**
     * Every session goes into the static meeting_sessions, but only sessions with type_exhibitor 0
     * are shown here. This runs on the background thread, and the adapter is notified later in
     * getConfig. A non-zero error leaves both lists empty.
     */
    private void parseJSONgetSpeedMeetingSessions(String json, Context context) throws JSONException {

        JSONObject parent = new JSONObject(json);
        final int error = parent.getInt("error");
        parent.getString("error_name");
        if(error == 0) {
            JSONArray jsonArray = parent.getJSONArray("results");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject children = jsonArray.getJSONObject(i);
                SPSession session = new SPSession(children, context);
                if(session.getType_exhibitor() == 0)
                    sessionsArrayList.add(session);

                MapNorralixActivity.meeting_sessions.add(session);

            }
        }
    }

    /**
     * Whether this succeeds or fails, getSpeedMeetingSessions follows, so the list still loads
     * when the counts cannot be fetched.
     */
    private void getPendingMeetings1to1() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.events-app.example/api/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && (getActivity() != null) ) {
                            try {
                                parseJSONgetPendingMeetings1to1(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            getSpeedMeetingSessions();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && (getActivity() != null) ) {
                            getSpeedMeetingSessions();
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("action","mm_get_meetings");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                params.put("os", "android");
                params.put("lang", Locale.getDefault().getLanguage());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * All counters on meeting_sessions_notis are reset before reading, so each reply recounts from
     * zero instead of adding to old counts. A missing "error" key throws before the reset.
     */
    private void parseJSONgetPendingMeetings1to1(String json) throws JSONException {
        JSONObject parent = new JSONObject(json);
        final int error = parent.getInt("error");

        for(SPSession sessSel : MapNorralixActivity.meeting_sessions_notis) {
            sessSel.setNotisManage(0);
            sessSel.setNotisFeedback(0);
        }

        if (error == 0) {
            JSONArray jsonArray = parent.getJSONArray("results");

            //Recorrer tots els meetings
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject children = jsonArray.getJSONObject(i);

                int status = children.getInt("status");
                String sender = children.getString("sender");
                int session = children.getInt("session");

                // Any status of 4 or more is treated as 1 in the checks below.
                if(status>=4)
                    status = 1;

                //Si el status és 0
                if(status == 0) {
                    //La sessió en la que aquest meeting és pendent s'augmenta el número de meetings pendents a 1
                    if (sender.equals("he")) {

                        // A status-0 meeting whose sender is "he" adds one to the manage count of
                        // the type-0 session with the same id.
                        for(SPSession sessSel : MapNorralixActivity.meeting_sessions_notis) {
                            if(sessSel.getType() == 0) {
                                if(sessSel.getId() == session ) {
                                    sessSel.setNotisManage(sessSel.getNotisManage() + 1);
                                }
                            }
                        }
                    }
                }

                // For status 1, the date and end time are joined, converted to local time and
                // parsed. If the server's current date is past that end and feedback is 0, the
                // session with the same id gets one more feedback count. Here the session type is
                // not checked.
                if(status == 1) {
                    String date = children.getString("date");
                    String time_end = children.getString("time_end");
                    int meet_feedback = children.getInt("feedback");
                    try {
                        date = date + " " + time_end;
                        date = ParseLocalTime.changeDateToLocal(getActivity(), date);
                        // The pattern must match the string that changeDateToLocal returns. A
                        // ParseException skips only this meeting.
                        DateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date_meeting = f.parse(date);
                        Date currentDate = PreferencesApp.getServerDateDate(getActivity());
                        if(currentDate.after(date_meeting)) {
                            if(meet_feedback == 0) {
                                for(SPSession sessSel : MapNorralixActivity.meeting_sessions_notis) {
                                    if(sessSel.getId() == session ) {
                                        sessSel.setNotisFeedback(sessSel.getNotisFeedback(getActivity()) + 1);
                                    }
                                }
                            }
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

            }
            // The badge is refreshed only when error is 0. Otherwise the counters stay at the zero
            // they were reset to.
            updateBadge();
        }
    }

    /**
     * Both callbacks end loading the same way: notify the adapter, hide the spinner, and show the
     * empty page when no session passed the type_exhibitor filter. Only the success path applies
     * the meeting limit first.
     */
    private void getConfig() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.events-app.example/api/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        if (isAdded() && (getActivity() != null) ) {
                            try {
                                parseJSONgetSpeedMeetings(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if(adapter != null)
                                adapter.notifyDataSetChanged();

                            spinKitView.setVisibility(View.GONE);
                            if (sessionsArrayList.size() == 0) {
                                emptyPage.setVisibility(View.VISIBLE);
                            } else {
                                emptyPage.setVisibility(View.GONE);
                            }
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && (getActivity() != null) ) {
                            if(adapter != null)
                                adapter.notifyDataSetChanged();

                            spinKitView.setVisibility(View.GONE);
                            if (sessionsArrayList.size() == 0) {
                                emptyPage.setVisibility(View.VISIBLE);
                            } else {
                                emptyPage.setVisibility(View.GONE);
                            }
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("action","mm_get_config");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getActivity())));
                params.put("token", PreferencesNorralix.getToken(getActivity()));
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(postRequest);
    }

    /**
     * role_max_meetings holds the id of a dynamic field. The code finds that field, then the
     * option whose id text equals the field's stored value, and parses that option's value as the
     * limit for every session. Example: field 7 stores "31", and option 31 has the value "3", so
     * each session's max_meetings_user becomes 3. A key that is absent or 0 changes nothing, and a
     * non-numeric value is only logged.
     */
    private void parseJSONgetSpeedMeetings(String json) throws JSONException {
        JSONObject parent = new JSONObject(json);
        final int error = parent.getInt("error");
        parent.getString("error_name");
        if(error == 0) {
            if(parent.has("role_max_meetings")) {
                int key_role_max_meetings = parent.optInt("role_max_meetings", 0);
                if (key_role_max_meetings != 0) {
                    // Each dynamic field is checked, so a duplicate field id applies its limit
                    // again and the last match wins.
                    for (Join join : DynamicFieldsSingleton.getInstance(getActivity())) {
                        if (join.getId() == key_role_max_meetings) {
                            for (JoinOption joinOption : join.getJoinOptions()) {
                                if (String.valueOf(joinOption.getId()).equals(join.getValue())) {
                                    try {
                                        int max_meetings_user = Integer.parseInt(joinOption.getValue());
                                        for (SPSession session : MapNorralixActivity.meeting_sessions) {
                                            session.setMax_meetings_user(max_meetings_user);
                                        }
                                    } catch (NumberFormatException nfe) {
                                        System.out.println("Could not parse " + nfe);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws rows and recounts the badge from the static counters, which may have changed
        // while another screen was open.
        adapter.notifyDataSetChanged();
        updateBadge();
    }

    /**
     * Adds the manage and feedback counts over meeting_sessions_notis. For example, 2 pending plus
     * 1 missing feedback gives a badge of 3. The badge is written to the text view and, when
     * meetings1to1Position is not -1, to that bottom-navigation tab.
     */
    void updateBadge(){
        int total_this_feedback = 0;
        int total_this_manage = 0;

        for(SPSession sessSel : MapNorralixActivity.meeting_sessions_notis) {

            total_this_feedback = total_this_feedback + sessSel.getNotisFeedback(getActivity());

            total_this_manage = total_this_manage + sessSel.getNotisManage();
        }

        final int total_meet = total_this_manage + total_this_feedback;

            if (MapNorralixActivity.textViewMeetings1to1 != null) {
                if (total_meet == 0) {
                    MapNorralixActivity.textViewMeetings1to1.setText("");
                    if(MapNorralixActivity.meetings1to1Position != -1 ) {
                        // An empty AHNotification clears the tab's badge when the total is zero.
                        MapNorralixActivity.bottomNavigation.setNotification(new AHNotification(), MapNorralixActivity.meetings1to1Position);
                    }
                } else {
                    MapNorralixActivity.textViewMeetings1to1.setText("" + total_meet);
                    if(MapNorralixActivity.meetings1to1Position != -1 ) {


                        // The colored badge is set 200 ms later on this thread's looper. Calls to
                        // updateBadge come from onResume and response callbacks, which run on the
                        // main thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                AHNotification notification = new AHNotification.Builder()
                                        .setText(total_meet + "")
                                        .setBackgroundColor(Color.RED)
                                        .setTextColor(Color.WHITE)
                                        .build();
                                MapNorralixActivity.bottomNavigation.setNotification(notification, MapNorralixActivity.meetings1to1Position);

                            }
                        }, 200);
                    }
                }
            }


        //Només volem que aparegui si no hi ha notificacions
        if (MapNorralixActivity.toggle != null) {
            // The drawer icon depends only on the unread count in preferences, not on the meeting
            // totals counted above.
            if (PreferencesNorralix.getTotalNoRead(getActivity()) == 0) {
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            } else {
                MapNorralixActivity.toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }
        }


    }

}
