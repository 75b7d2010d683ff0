/*
 * Lists the notifications stored in the local database, reading them once in onCreate through the
 * DAO factory and handing them to a NotificationsAdapter.
 */
package com.norralix.eventsbox.notifications;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.api.PreferencesApp;
import com.norralix.eventsbox.dao.DAOFactory;
import com.norralix.eventsbox.model.Notification;
import com.norralix.eventsbox.sqlite.EventDatabase;

/**
 * The stored notifications, which every notification that the app posts opens.
 */
public class NotisActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notis);

        RecyclerView recyclerView = findViewById(R.id.recycler_notis);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The query runs on the main thread while the screen is created, so notifications stored
        // afterwards appear only when the activity is created again.
        recyclerView.setAdapter(new NotificationsAdapter(this,
                new DAOFactory().createNotisDAOImplem().select(EventDatabase.getInstance(this), this),
                new NotificationsAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(Notification item) {
                    }

                    @Override
                    public void onLinkClick(String link) {
                        PreferencesApp.openUrl(link, NotisActivity.this);
                    }
                }));
    }
}
