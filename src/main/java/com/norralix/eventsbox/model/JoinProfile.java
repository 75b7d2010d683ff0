package com.norralix.eventsbox.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One field of a profile as shown: its ref (web, facebook, ...), title, text, type (4 an image,
 * 10 a PDF) and the link that a tap opens.
 */
public class JoinProfile {
    private final String ref;
    private final String title;
    private final String text;
    private final int type;
    private final String link;

    public JoinProfile(JSONObject json) throws JSONException {
        ref = json.optString("ref", "");
        title = json.getString("title");
        text = json.getString("text");
        type = json.optInt("type", 0);
        link = json.optString("link", "");
    }

    public String getRef() {
        return ref;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public String getLink() {
        return link;
    }
}
