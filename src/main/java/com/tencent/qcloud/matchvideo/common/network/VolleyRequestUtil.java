package com.tencent.qcloud.matchvideo.common.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Form POSTs through one shared Volley queue.
 */
public class VolleyRequestUtil {

    private static RequestQueue sQueue;
    private static Context sQueueContext;

    /**
     * POSTs params as application/x-www-form-urlencoded (UTF-8) to url and hands the reply body,
     * read as UTF-8 unless the server names another charset, to the listener. The request is
     * tagged with tag and is not retried, so a write is never sent twice.
     */
    public static void RequestPost(Context context, String url, String tag, final Map<String, String> params,
                                   VolleyListenerInterface listener) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                listener.loadingListener(), listener.errorListener()) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return parseBody(response);
            }
        };
        request.setTag(tag);
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        getQueue(context).add(request);
    }

    /** A reply body as a string: UTF-8 unless the server names another charset. */
    public static Response<String> parseBody(NetworkResponse response) {
        String body = new String(response.data,
                Charset.forName(HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
    }

    private static synchronized RequestQueue getQueue(Context context) {
        Context app = context.getApplicationContext();
        if (sQueue == null || sQueueContext != app) {
            if (sQueue != null) {
                sQueue.stop();
            }
            sQueue = Volley.newRequestQueue(app);
            sQueueContext = app;
        }
        return sQueue;
    }
}
