/*
 * Holds one registration field. Its id, ref and options are fixed at construction, while its value
 * can be replaced through setValue.
 */
package com.norralix.eventsbox.model;

import com.norralix.eventsbox.dynamicJoin.JoinOption;

import java.util.ArrayList;

/**
 * One of the user's registration fields: its ref names what it holds, such as "lang".
 */
public class Join {
    private final int id;
    private final String ref;
    private String value;
    private final ArrayList<JoinOption> joinOptions;

    public Join(int id, String ref, String value, ArrayList<JoinOption> joinOptions) {
        this.id = id;
        this.ref = ref;
        this.value = value;
        this.joinOptions = joinOptions;
    }

    public int getId() {
        return id;
    }

    public String getRef() {
        return ref;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ArrayList<JoinOption> getJoinOptions() {
        // Returns the list held by this object itself, so changes made through it change this
        // field's options.
        return joinOptions;
    }
}
