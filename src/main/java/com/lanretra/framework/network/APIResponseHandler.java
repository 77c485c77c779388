package com.lanretra.framework.network;

import com.android.volley.VolleyError;

/**
 * Callbacks of one API request. onReady runs when the request is queued; then onResponse or
 * onErrorResponse runs on the main thread.
 */
public abstract class APIResponseHandler<T> {

    public void onReady() {
    }

    public abstract void onResponse(T response);

    public void onErrorResponse(VolleyError error) {
    }
}
