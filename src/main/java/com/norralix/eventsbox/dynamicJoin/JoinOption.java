package com.norralix.eventsbox.dynamicJoin;

/**
 * One option of a join field: the field's value holds the chosen option's id.
 */
public class JoinOption {
    private final int id;
    private final String value;

    public JoinOption(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
