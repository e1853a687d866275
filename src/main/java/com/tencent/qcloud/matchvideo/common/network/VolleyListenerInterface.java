package com.tencent.qcloud.matchvideo.common.network;

import android.app.Activity;
import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Result callback of VolleyRequestUtil: the reply body goes to onMySuccess, a failure (network
 * error or non-2xx status) to onMyError, both on the main thread, unless the calling activity has
 * been destroyed meanwhile. The constructor's listener arguments are not called: callers pass the
 * shared static ones, which nothing sets.
 */
public abstract class VolleyListenerInterface {

    public static Response.Listener<String> mListener;
    public static Response.ErrorListener mErrorListener;

    private final Context context;

    public VolleyListenerInterface(Context context, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.context = context;
    }

    public abstract void onMySuccess(String result);

    public abstract void onMyError(VolleyError error);

    /** The success listener handed to Volley. */
    Response.Listener<String> loadingListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (callerGone()) {
                    return;
                }
                onMySuccess(response);
            }
        };
    }

    /** The error listener handed to Volley. */
    Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callerGone()) {
                    return;
                }
                onMyError(error);
            }
        };
    }

    private boolean callerGone() {
        return context instanceof Activity && ((Activity) context).isDestroyed();
    }
}
