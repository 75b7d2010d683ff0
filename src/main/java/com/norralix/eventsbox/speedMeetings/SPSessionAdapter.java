/*
 * Binds each SPSession of the given list to a row showing its name and time. The pending count
 * comes from the session with the same id in MapNorralixActivity.meeting_sessions_notis, so that
 * static list must be loaded before binding for the badge to be right. A tapped row hands its
 * session to the listener. The adapter reads the list it was given, so changes to that list show
 * after a notify call.
 */
package com.norralix.eventsbox.speedMeetings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.MapNorralixActivity;
import com.norralix.eventsbox.R;

import java.util.ArrayList;

/**
 * A row a session: its name, its time and, when showNotis is set, the user's pending meetings in it.
 */
public class SPSessionAdapter extends RecyclerView.Adapter<SPSessionAdapter.MyViewHolder> {

    /**
     * Receives the bound SPSession object itself, which the caller can pass on, for example as a
     * Serializable extra.
     */
    public interface OnItemClickListener {
        void onItemClick(SPSession sessionSelected);
    }

    private final Activity activity;
    private final ArrayList<SPSession> sessionsArrayList;
    /**
     * Only decides whether the badge is visible; the count text is set on every row either way.
     */
    private final boolean showNotis;
    private final OnItemClickListener listener;

    public SPSessionAdapter(Activity activity, ArrayList<SPSession> sessionsArrayList, boolean showNotis, OnItemClickListener listener) {
        this.activity = activity;
        this.sessionsArrayList = sessionsArrayList;
        this.showNotis = showNotis;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name, time, notis;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.sp_session_name);
            time = view.findViewById(R.id.sp_session_time);
            notis = view.findViewById(R.id.sp_session_notis);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, since RecyclerView attaches
        // the row itself.
        return new MyViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_sp_session, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final SPSession session = sessionsArrayList.get(position);
        holder.name.setText(session.getName());
        holder.time.setText(session.getTime());
        // The pending meetings are counted on the user's sessions that the main screen loaded.
        int pending = 0;
        // The loop does not stop at a match, so the last session with the same id wins; no match
        // leaves 0. Example: manage 1 and feedback 1 give "2".
        for (SPSession sessionNotis : MapNorralixActivity.meeting_sessions_notis) {
            if (sessionNotis.getId() == session.getId()) {
                pending = sessionNotis.getNotisManage() + sessionNotis.getNotisFeedback(activity);
            }
        }
        holder.notis.setText(String.valueOf(pending));
        // GONE both when the screen does not want badges and when the count is 0, so an empty
        // badge never takes space.
        holder.notis.setVisibility(showNotis && pending > 0 ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind, so a recycled row never reports the session it
        // showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(session);
            }
        });
    }

    @Override
    public int getItemCount() {
        return sessionsArrayList.size();
    }
}
