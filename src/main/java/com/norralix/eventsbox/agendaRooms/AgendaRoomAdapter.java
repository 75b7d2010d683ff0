/*
 * Fills a RecyclerView with one row per Agenda from the list given to the constructor. Each row
 * shows the name, the start and end times cut to hours and minutes, an optional location and a
 * star bookmark. Taps on a row and on its star go back to the OnItemClickListener passed in at
 * construction. Favorite state, star tint and whether the star shows are read from
 * PreferencesNorralix on every bind, so rebinding picks up changed settings.
 */
package com.norralix.eventsbox.agendaRooms;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.agenda.Agenda;
import com.norralix.eventsbox.api.PreferencesNorralix;

import java.util.ArrayList;

public class AgendaRoomAdapter extends RecyclerView.Adapter<AgendaRoomAdapter.MyViewHolder> {
    /**
     * Callbacks for the two tap targets in a row: onItemClick for the whole row and
     * onBookmarkClick for the star only.
     */
    public interface OnItemClickListener {
        void onItemClick(Agenda agenda);
        void onBookmarkClick(Agenda agenda);
    }
    /**
     * Kept as the caller's own list, not a copy, so positions index straight into it and the
     * caller must notify the adapter after changing it.
     */
    private final ArrayList<Agenda> agendaArrayList;
    private final Context context;
    private final OnItemClickListener listener;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView name,start,end,location;
        public final ImageView bookmark;
        public final LinearLayout date_separator,location_container;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.agenda_room_name);
            start = view.findViewById(R.id.agenda_room_date_start);
            end = view.findViewById(R.id.agenda_room_date_end);
            date_separator = view.findViewById(R.id.agenda_room_date_separator);
            bookmark = view.findViewById(R.id.agendaMy);
            location = view.findViewById(R.id.agenda_room_location);
            location_container = view.findViewById(R.id.agenda_room_location_container);
        }
        /**
         * A new row listener is set on every bind because holders are recycled, and the closure
         * captures the Agenda shown now, not the one first bound.
         */
        public void bind(final Agenda agenda, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(agenda);
                }
            });
        }
    }
    public AgendaRoomAdapter(ArrayList<Agenda> agendaArrayList, Context context, OnItemClickListener listener){
        this.agendaArrayList = agendaArrayList;
        this.context = context;
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return agendaArrayList.size();
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself, and the parent
        // is passed so the layout params come from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_listview_agenda_room, parent, false);
        return new MyViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Agenda agenda = agendaArrayList.get(position);

        holder.bind(agenda,listener);
        holder.name.setText(agenda.getName());
        // Times are split on colons and only the first two parts are rejoined, so "09:30:00" shows
        // as "09:30". A string without a colon would fail at index 1.
        String[] time_start = agenda.getTimeStartLocal(context).split(":");
        String[] time_end = agenda.getTimeEndLocal(context).split(":");
        holder.start.setText(time_start[0]+":"+time_start[1]);
        holder.end.setText(time_end[0]+":"+time_end[1]);
        // Both branches set visibility because a recycled holder may still be GONE from an earlier
        // row.
        if (agenda.getNo_end_time()==1){
            holder.date_separator.setVisibility(View.GONE);
            holder.end.setVisibility(View.GONE);
        } else {
            holder.date_separator.setVisibility(View.VISIBLE);
            holder.end.setVisibility(View.VISIBLE);
        }
        holder.location.setText(agenda.getLocation());
        if (agenda.getLocation().isEmpty()){
            holder.location_container.setVisibility(View.GONE);
        } else {
            holder.location_container.setVisibility(View.VISIBLE);
        }

        // The star is made visible first and hidden again below when favorites are not permitted,
        // so a recycled row never keeps a stale state.
        holder.bookmark.setVisibility(View.VISIBLE);
        if (agenda.getFavorite(context)==1){
            holder.bookmark.setImageResource(R.drawable.ic_star_new);
        } else {
            holder.bookmark.setImageResource(R.drawable.ic_star_new_empty);
        }

        // SRC_IN keeps the star's shape and paints it with the event color.
        holder.bookmark.setColorFilter(PreferencesNorralix.getColor(context), PorterDuff.Mode.SRC_IN);
        holder.bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBookmarkClick(agenda);
            }
        });


        if (!PreferencesNorralix.getPermsFavs(context)){
            holder.bookmark.setVisibility(View.GONE);
        }
    }
}
