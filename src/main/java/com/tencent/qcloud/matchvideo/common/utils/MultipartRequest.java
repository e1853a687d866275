package com.tencent.qcloud.matchvideo.common.utils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.tencent.qcloud.matchvideo.common.network.VolleyRequestUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley POST of a multipart/form-data body (see MultipartEntity) with the headers the caller
 * adds; the reply body (UTF-8 unless the server names another charset) goes to the listener.
 */
public class MultipartRequest extends Request<String> {

    private final Response.Listener<String> listener;
    private final MultipartEntity entity = new MultipartEntity();
    private final Map<String, String> headers = new HashMap<>();

    public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        setShouldCache(false);
        // Uploads take longer than the default 2.5 s and are never sent twice.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public MultipartEntity getMultiPartEntity() {
        return entity;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return entity.getContentType();
    }

    @Override
    public byte[] getBody() {
        return entity.getBody();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return VolleyRequestUtil.parseBody(response);
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
