/*
 * Adapter that shows one checkable row per language option, labelled with the language's name in
 * that language itself. A row is checked when its code equals the code last passed to setLang.
 * Taps only call the listener; the check moves only when setLang is called.
 */
package com.norralix.eventsbox.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norralix.eventsbox.R;
import com.norralix.eventsbox.dynamicJoin.JoinOption;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A row a language, named in itself ("español", "English"); the row of the set language is checked.
 */
public class SettingsLanguageAdapter extends RecyclerView.Adapter<SettingsLanguageAdapter.MyViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(JoinOption joinOption);
    }

    private final Context mContext;
    private final ArrayList<JoinOption> langsArrayList;
    private final OnItemClickListener listener;
    /**
     * Stays empty until setLang is called, so before then only an option with an empty code could
     * be checked.
     */
    private String lang = "";

    public SettingsLanguageAdapter(Context mContext, ArrayList<JoinOption> langsArrayList, OnItemClickListener listener) {
        this.mContext = mContext;
        this.langsArrayList = langsArrayList;
        this.listener = listener;
    }

    public void setLang(String lang) {
        this.lang = lang;
        // Rebinds every row, since both the previously checked row and the new one change.
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public final CheckedTextView name;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.settings_lang_name);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_settings_language, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final JoinOption joinOption = langsArrayList.get(position);
        Locale locale = new Locale(joinOption.getValue());
        // getDisplayLanguage in the language's own locale names "es" as "español" and "en" as
        // "English"; a code Java does not know is shown as the code itself.
        holder.name.setText(locale.getDisplayLanguage(locale));
        holder.name.setChecked(joinOption.getValue().equals(lang));
        // Set again on each bind because holders are reused. The listener is called without a null
        // check, so it must not be null.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(joinOption);
            }
        });
    }

    @Override
    public int getItemCount() {
        return langsArrayList.size();
    }
}
