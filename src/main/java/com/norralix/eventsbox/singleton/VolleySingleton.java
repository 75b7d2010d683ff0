/*
 * Keeps one Volley RequestQueue for the application. getInstance builds it on first use from the
 * application context and rebuilds it only when that context changes; addToRequestQueue passes
 * each request on to it.
 */
package com.norralix.eventsbox.singleton;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application's one Volley request queue.
 */
public class VolleySingleton {
    private static VolleySingleton mInstance;
    private final Context mCtx;
    private final RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        mCtx = context;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        // Comparing against the application context rather than the caller's Activity means
        // opening a new screen reuses the queue; only a new Application gets a new one.
        Context appContext = context.getApplicationContext();
        if (mInstance == null || mInstance.mCtx != appContext) {
            mInstance = new VolleySingleton(appContext);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }
}
