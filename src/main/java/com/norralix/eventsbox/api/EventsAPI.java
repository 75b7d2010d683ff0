/*
 * Fetches a multievent's event data in two chained POSTs to REGISTER_URL through the shared Volley
 * queue. getMultieventKey asks for a key for the given ID and, when the reply's error is 0, calls
 * getEvents with that key. getEvents hands the raw reply to IResult.notifySuccess. Network
 * failures, unparsable replies and non-zero errors all go to notifyError, and every result is
 * tagged "multievent_get". Results arrive later through the Volley listeners and are dropped when
 * the callback is null.
 */
package com.norralix.eventsbox.api;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.eventsbox.singleton.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsAPI {
    final private IResult mResultCallback;
    final private Context mContext;
    /**
     * The callback may be null; each listener checks it before reporting.
     */
    public EventsAPI(IResult resultCallback, Context context){
        this.mResultCallback = resultCallback;
        this.mContext = context;
    }

    public void getMultieventKey(final int event){

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URLS.REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(mResultCallback != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Both "error" and "error_name" must be present. A reply
                                // without them, or with a non-zero error, reaches notifyError.
                                int apiError = jsonObject.getInt("error");
                                jsonObject.getString("error_name");
                                if (apiError == 0){
                                    // A missing me_key becomes an empty string, and the second
                                    // request is still sent with it.
                                    String me_key = jsonObject.optString("me_key","");
                                    getEvents(event,me_key);
                                } else {
                                    // The raw reply text is wrapped in a VolleyError so the caller
                                    // can see what the server returned.
                                    mResultCallback.notifyError("multievent_get",new VolleyError(response));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mResultCallback.notifyError("multievent_get",new VolleyError(e));
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(mResultCallback != null) {
                            mResultCallback.notifyError("multievent_get",error);
                        }
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","me_get_key");
                params.put("me_id",String.valueOf(event));
                params.put("api_key", URLS.API_STRING);
                params.put("os","android");
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }


    /**
     * Can be called directly when a key is already known; otherwise it runs after getMultieventKey
     * succeeds.
     */
    public void getEvents(final int event,final String me_key){

        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, URLS.REGISTER_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(mResultCallback != null) {
                            try {
                                // The reply is passed on unparsed. A JSONException thrown by the
                                // callback is only printed and is never turned into notifyError.
                                mResultCallback.notifySuccess("multievent_get",response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(mResultCallback != null) {
                            mResultCallback.notifyError("multievent_get",error);
                        }
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action","multievent_get");
                params.put("multievent",String.valueOf(event));
                // The token is read when Volley builds the request body, not when getEvents is
                // called.
                params.put("token", PreferencesNorralix.getToken(mContext));
                params.put("os","android");
                params.put("me_key",me_key);
                return params;
            }
        };
        VolleySingleton.getInstance(mContext).addToRequestQueue(stringRequest);
    }
}
