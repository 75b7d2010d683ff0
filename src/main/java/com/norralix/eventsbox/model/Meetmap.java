package com.norralix.eventsbox.model;

import com.norralix.eventsbox.dynamicJoin.JoinOption;

import java.util.ArrayList;

/**
 * The event's stored record.
 */
public class Meetmap {
    private final String langs;

    public Meetmap(String langs) {
        this.langs = langs;
    }

    /**
     * The event's languages, each an option whose value is its code.
     */
    public ArrayList<JoinOption> getLangsArrayList() {
        ArrayList<JoinOption> langsArrayList = new ArrayList<>();
        for (String lang : langs.split(",")) {
            if (!lang.trim().isEmpty()) {
                langsArrayList.add(new JoinOption(langsArrayList.size(), lang.trim()));
            }
        }
        return langsArrayList;
    }
}
