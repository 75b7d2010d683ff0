/*
 * Shows one speed-meeting session: the SPSession arrives serialized in the "session" extra, and
 * its name, time range and the user's maximum meetings fill the title and three text views.
 */
package com.norralix.eventsbox.speedMeetings.meetings2;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.speedMeetings.SPSession;

/**
 * The session chosen in the sessions screen, handed in as the "session" extra.
 */
public class SpeedMeetings2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_meetings2);

        // Without the extra, getSerializableExtra returns null and the next line throws, so the
        // caller must always put the session in the intent.
        SPSession session = (SPSession) getIntent().getSerializableExtra("session");
        setTitle(session.getName());
        ((TextView) findViewById(R.id.sp2_session_name)).setText(session.getName());
        ((TextView) findViewById(R.id.sp2_session_time)).setText(session.getTime());
        ((TextView) findViewById(R.id.sp2_session_max)).setText(getString(R.string.sp_max_meetings, session.getMax_meetings_user()));
    }
}
