/*
 * Shows a list of JoinProfile rows in a RecyclerView, each with a title, a text, an optional icon
 * chosen by the row's ref string, and a separator line. onCreateViewHolder inflates one layout for
 * every row. onBindViewHolder then switches between text, PDF-name and image modes by the item's
 * type, resetting every view it toggles because holders are recycled. Clicks go through
 * MyViewHolder.bind to the listener passed to the constructor. The adapter keeps the caller's list
 * reference as given, so later changes to that list show only after the caller notifies the
 * adapter.
 */
package com.norralix.eventsbox.attendees;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.CustomView.RoundedBitmap;
import com.norralix.eventsbox.R;
import com.norralix.eventsbox.model.JoinProfile;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class JoinProfileAdapter extends RecyclerView.Adapter<JoinProfileAdapter.MyViewHolder> {
    /**
     * Read directly by getItemCount and onBindViewHolder, so its size must not change without a
     * matching notify call, or a bind can index past the end.
     */
    private final ArrayList<JoinProfile> joinProfileArrayList;
    private final Context mContext;
    private final OnItemClickListener listener;

    public JoinProfileAdapter(Context context, ArrayList<JoinProfile> joinProfileArrayList, final JoinProfileAdapter.OnItemClickListener listener) {
        this.mContext = context;
        this.joinProfileArrayList = joinProfileArrayList;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_join_text_view, parent, false);
        // viewType is ignored and all rows share this layout, so every mode difference has to be
        // applied in onBindViewHolder.
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(JoinProfileAdapter.MyViewHolder holder, int position) {
        final JoinProfile item = joinProfileArrayList.get(position);

        holder.bind(item, listener);

        // A string switch throws NullPointerException if getRef() returns null. Matching is
        // case-sensitive, so "Web" falls to default. Any unknown ref hides the icon, which also
        // clears an icon left by the row this holder showed before.
        switch (item.getRef()){
            case "web":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_info_web));
                break;
            case "contactmail":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_mail_detail));
                break;
            case "behance":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_behance_detail));
                break;
            case "instagram":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_instagram));
                break;
            case "facebook":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_facebook));
                break;
            case "twitter":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_twitter));
                break;
            case "youtube":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_youtube));
                break;
            case "linkedin":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_network_linkedin));
                break;
            case "soundcloud":
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_soundcloud_detail));
                break;
            default:
                holder.icon.setVisibility(View.GONE);
                break;
        }

        holder.title.setText(item.getTitle());

        holder.textView.setText(item.getText());

        // Only the last row hides its separator. With 3 items, position 2 hides it and positions 0
        // and 1 show it. The else branch is needed so that a holder reused from the last row shows
        // the line again.
        if(position == joinProfileArrayList.size() - 1){
            holder.separatorPerfil.setVisibility(View.GONE);
        }else{
            holder.separatorPerfil.setVisibility(View.VISIBLE);
        }

        // PDF item
        if(item.getType() == 10){
            // Type 10 rows replace the body text with a PDF label; the else branch restores the
            // text for holders reused from a PDF row.
            holder.textView.setVisibility(View.GONE);
            holder.pdf_layout.setVisibility(View.VISIBLE);
            String pdf_url = item.getText();
            if(pdf_url.contains("://")){
                String pdf_url_splited[] = pdf_url.split("/");
                pdf_url = pdf_url_splited[pdf_url_splited.length -1];
            }
            holder.pdf_text.setText(pdf_url);
        }else{
            holder.textView.setVisibility(View.VISIBLE);
            holder.pdf_layout.setVisibility(View.GONE);
        }
        // Type 4 rows treat the text as an image URL. Empty text leaves the image view visible but
        // loads nothing into it. Other types reset both views because holders are reused.
        if(item.getType() == 4){
            holder.join_layout.setVisibility(View.GONE);
            holder.join_image_profile.setVisibility(View.VISIBLE);
            if(!item.getText().isEmpty()){
                // Picasso loads asynchronously and applies RoundedBitmap.BitmapTransform to the
                // bitmap before it is set on the view.
                Picasso.get().load(item.getText())
                        .transform(new RoundedBitmap.BitmapTransform())
                        .into(holder.join_image_profile);
            }
        }else{
            holder.join_layout.setVisibility(View.VISIBLE);
            holder.join_image_profile.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return joinProfileArrayList.size();
    }

    public interface OnItemClickListener {
        /**
         * Receives the JoinProfile captured when the row was bound, not a position, so the
         * callback does not depend on the row's current adapter position.
         */
        void onItemClick(JoinProfile item);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView title;
        public final TextView textView;
        public final ImageView icon;
        public final View separatorPerfil;
        private final LinearLayout join_layout;
        public final ImageView join_image_profile;
        private final LinearLayout pdf_layout;
        private final TextView pdf_text;

        /**
         * Each child view is looked up once per holder, not on every bind. If an id is missing
         * from the inflated layout, findViewById returns null and the first bind that touches that
         * field throws.
         */
        public MyViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.join_text_title);
            textView = v.findViewById(R.id.join_text_fill);
            separatorPerfil = v.findViewById(R.id.separatorPerfil);
            icon = v.findViewById(R.id.join_image_media);
            join_layout = v.findViewById(R.id.join_layout);
            join_image_profile =  v.findViewById(R.id.join_image_profile);
            pdf_layout = v.findViewById(R.id.join_pdf_layout);
            pdf_text = v.findViewById(R.id.join_pdf_text);
        }

        public void bind(final JoinProfile item, final JoinProfileAdapter.OnItemClickListener listener) {

            // Rows get a click listener only when they have a non-empty link or are type 10; a
            // reused holder drops the one of its last row. getLink() must not return null, or
            // equals() throws.
            if(!item.getLink().equals("") || item.getType() == 10){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null listener passed to the constructor fails only here, when a
                        // clickable row is tapped.
                        listener.onItemClick(item);
                    }
                });
            }else{
                itemView.setOnClickListener(null);
            }
        }
    }
}
