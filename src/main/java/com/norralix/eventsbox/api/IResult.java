package com.norralix.eventsbox.api;

import com.android.volley.VolleyError;

import org.json.JSONException;

/**
 * Answer of an API call, handed in by the caller of EventsAPI. The request type names which call
 * answered.
 */
public interface IResult {
    void notifySuccess(String requestType, String response) throws JSONException;
    void notifyError(String requestType, VolleyError error);
}
