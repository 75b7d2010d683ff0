/*
 * Lets the user choose the app language from the languages set up for the current event, sends
 * that choice to the server, and saves it on the device once the server accepts it. onCreate loads
 * the event record from the local database and fills the list with its language options,
 * highlighting the device's current language. Tapping a row changes lang_selected. changeLang
 * writes lang_selected into the stored "lang" fields and passes them to updateUser, which posts
 * them. parseJsonUpdateUser then reads the reply. The progress dialog is shown in changeLang, and
 * every reply path in the request callbacks dismisses it.
 */
package com.norralix.eventsbox.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.api.PreferencesNorralix;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.dao.MeetmapDAOImplem;
import com.norralix.eventsbox.dynamicJoin.JoinDAOImplem;
import com.norralix.eventsbox.dynamicJoin.JoinOption;
import com.norralix.eventsbox.model.Join;
import com.norralix.eventsbox.model.Meetmap;
import com.norralix.eventsbox.singleton.VolleySingleton;
import com.norralix.eventsbox.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsLanguageActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private SettingsLanguageAdapter settingsLanguageAdapter;
    private ArrayList<JoinOption> joinOptionArrayList;
    /**
     * Language code that is sent and saved. It starts as the device language in onCreate, row taps
     * replace it, and changeLang and a successful reply both read it.
     */
    private String lang_selected="";
    /**
     * Non-cancelable dialog, so the user cannot leave the screen while the update request is
     * running.
     */
    private ProgressDialog PD;
    private DAOFactory daoFactory;
    private JoinDAOImplem joinDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private EventDatabase eventDatabase;
    private Meetmap meetmap;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_language);

        Toolbar toolbar = findViewById(R.id.toolbarSettingsLang);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        PD = new ProgressDialog(this);
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Updating...");
        PD.setCancelable(false);

        recyclerView = findViewById(R.id.recycler_settings_language);
        joinOptionArrayList = new ArrayList<>();

        eventDatabase = EventDatabase.getInstance(getApplicationContext());
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        joinDAOImplem = daoFactory.createJoinDAOImplem();

        // The event id stored in preferences selects the event record, and that record's language
        // list gives the options shown.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(SettingsLanguageActivity.this),
                getApplicationContext());
        //Adds the app langs of the event
        joinOptionArrayList.addAll(meetmap.getLangsArrayList());

        //Get the selected lang of the app
        lang_selected = Locale.getDefault().getLanguage();

        // A tap stores the option's value and moves the highlight, but nothing is sent until
        // changeLang runs.
        settingsLanguageAdapter = new SettingsLanguageAdapter(getApplicationContext(), joinOptionArrayList, new SettingsLanguageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(JoinOption joinOption) {
                lang_selected = joinOption.getValue();
                settingsLanguageAdapter.setLang(lang_selected);
            }
        });

        // The highlight starts on the device language code, for example "es", so that option
        // appears selected before any tap.
        settingsLanguageAdapter.setLang(Locale.getDefault().getLanguage());

        recyclerView.setAdapter(settingsLanguageAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Takes a View, so it can be used as a click handler for a button.
     */
    public void changeLang(View view) {
        PD.show();
        ArrayList<Join> joinsToUpdate = new ArrayList<>();
        // Reads every stored field, but only those whose ref is "lang" get the new value and are
        // sent. If none match, an empty array is posted.
        ArrayList<Join> joinsFromAddUser = joinDAOImplem.select(eventDatabase, getApplicationContext());
        for(int i=0; i < joinsFromAddUser.size(); i++) {
            if(joinsFromAddUser.get(i).getRef().equals("lang")) {
                joinsFromAddUser.get(i).setValue(lang_selected);
                joinsToUpdate.add(joinsFromAddUser.get(i));
            }
        }

        // Example: one lang field with id 12 and the value "ca" gives [{"id":12,"value":"ca"}].
        JSONArray fields = new JSONArray();//PARAMS TO UPDATE USER
        JSONObject field;
        try{
            for(Join join : joinsToUpdate){
                field = new JSONObject();
                field.put("id",join.getId());
                field.put("value",join.getValue());
                fields.put(field);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        updateUser(fields, joinsToUpdate);

    }

    /**
     * Posts a field_update request. The reply goes to parseJsonUpdateUser, and a network failure
     * shows a toast and closes the dialog.
     */
    private void updateUser(final JSONArray fields, final ArrayList<Join> joinsToUpdate) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://api.events-app.example/api/index.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJsonUpdateUser(response, joinsToUpdate);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(getApplicationContext(), ""+getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        PD.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("action","field_update");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                // The JSON array is sent as its text form in a single form parameter.
                params.put("fields", String.valueOf(fields));
                // This is the device's current language, not lang_selected.
                params.put("lang", Locale.getDefault().getLanguage());
                params.put("os", "android");
                return params;
            }
        };
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(postRequest);
    }

    /**
     * getInt and getString throw when "error" or "error_name" is missing. The caller catches that
     * and closes the dialog. The value of error_name is not used.
     */
    public void parseJsonUpdateUser(String json, ArrayList<Join> joinsToUpdate) throws JSONException {
        JSONObject parent = new JSONObject(json);
        final int error = parent.getInt("error");
        parent.getString("error_name");
        if (error == 0) {
            // The new language is stored in two preference stores, and only when error is 0.
            PreferencesApp.setLocale(getApplicationContext(), lang_selected);
            PreferencesNorralix.setAppLang(getApplicationContext(), lang_selected);

            new AlertDialog.Builder(this)
                    .setTitle(R.string.change_lang_ok)
                    .setNegativeButton("OK", null)
                    .show();

            PD.dismiss();

        } else {
            // A non-zero error closes the dialog without telling the user anything.
            PD.dismiss();
        }
    }



}
