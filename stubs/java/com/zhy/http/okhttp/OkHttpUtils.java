// Stand-in for okhttputils (not served by any registry here): GET / form POST over okhttp3, answers on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Builds okhttp3 requests from chained calls and runs them on one shared client. get() or post()
 * starts a RequestBuilder, and url, addParams and addHeader fill it. build() turns the params into
 * query parameters or a form body, and execute() enqueues the call. Each outcome is posted to the
 * main thread with id 0, and a non-2xx status is reported as an IOException.
 */
public class OkHttpUtils {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static RequestBuilder get() {
        return new RequestBuilder(false);
    }

    public static RequestBuilder post() {
        return new RequestBuilder(true);
    }

    public static class RequestBuilder {
        private final boolean post;
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();
        private final Map<String, String> headers = new LinkedHashMap<>();

        RequestBuilder(boolean post) {
            this.post = post;
        }

        public RequestBuilder url(String url) {
            this.url = url;
            return this;
        }

        /** Form fields for POST, query parameters for GET. */
        public RequestBuilder addParams(String key, String val) {
            params.put(key, val);
            return this;
        }

        public RequestBuilder addHeader(String key, String val) {
            headers.put(key, val);
            return this;
        }

        public RequestCall build() {
            Request.Builder b = new Request.Builder();
            for (Map.Entry<String, String> h : headers.entrySet()) {
                b.addHeader(h.getKey(), h.getValue());
            }
            if (post) {
                FormBody.Builder form = new FormBody.Builder();
                for (Map.Entry<String, String> p : params.entrySet()) {
                    form.add(p.getKey(), p.getValue());
                }
                b.url(url).post(form.build());
            } else {
                HttpUrl.Builder u = HttpUrl.get(url).newBuilder();
                for (Map.Entry<String, String> p : params.entrySet()) {
                    u.addQueryParameter(p.getKey(), p.getValue());
                }
                b.url(u.build());
            }
            return new RequestCall(b.build());
        }
    }

    public static class RequestCall {
        private final Request request;

        RequestCall(Request request) {
            this.request = request;
        }

        /** Runs the request in the background; the callback is told on the main thread. */
        public void execute(final StringCallback callback) {
            CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    MAIN.post(() -> callback.onError(call, e, 0));
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    try {
                        if (!response.isSuccessful()) {
                            final IOException e = new IOException("HTTP " + response.code());
                            MAIN.post(() -> callback.onError(call, e, 0));
                            return;
                        }
                        final String body = response.body().string();
                        MAIN.post(() -> callback.onResponse(body, 0));
                    } catch (final IOException e) {
                        MAIN.post(() -> callback.onError(call, e, 0));
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }
}
