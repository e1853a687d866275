/*
 * Uploads one local picture off the main thread and reports the outcome on it. uploadCover starts
 * a new thread that calls upload, which reads the storage settings, builds an object key and URL,
 * PUTs the file bytes signed by sign, and returns the URL or null. A runnable posted to the
 * main-thread handler turns that result into the listener's code. The handler and listener are
 * fixed at construction and are the only state; each upload keeps its own values on its own
 * thread.
 */
package com.tencent.qcloud.matchvideo.common.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qcloud.matchvideo.utils.SPUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Uploads a picture to the object storage with the settings CHMainActivity stored
 * (cosBucket, uploadRegion, cosAppId, cosTmpSecretId, cosTmpSecretKey):
 * <pre>
 * PUT https://&lt;cosBucket&gt;.cos.&lt;uploadRegion&gt;.example/cover/&lt;userid&gt;_&lt;millis&gt;&lt;.ext&gt;
 * Content-Type: the file's type (application/octet-stream when unknown)
 * x-cos-appid: &lt;cosAppId&gt;
 * Authorization: &lt;cosTmpSecretId&gt;:&lt;hex HMAC-SHA1 of "PUT /&lt;key&gt;" with cosTmpSecretKey&gt;
 * body: the file's bytes
 * </pre>
 * A 2xx answer is success: the listener gets code 0 and that same URL, where the object is then
 * served. Anything else gives code -1 and no URL. The listener is called on the main thread.
 */
public class TCUploadHelper_zhibo {

    private static final String TAG = "TCUploadHelper_zhibo";

    public interface OnUploadListener {
        void onUploadResult(int code, String url);
    }

    private final Handler mainHandler;
    private final OnUploadListener listener;

    public TCUploadHelper_zhibo(Context context, OnUploadListener listener) {
        // Only a handler on the context's main looper is kept, so the result reaches the UI thread
        // whichever context is passed.
        this.mainHandler = new Handler(context.getMainLooper());
        this.listener = listener;
    }

    public void uploadCover(final String path) {
        // Each call starts its own thread, so uploads can overlap; their results reach the one
        // listener in the order they finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String url = upload(path);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // upload returns null only on failure, so -1 always comes with a null URL
                        // and 0 with the object's URL.
                        listener.onUploadResult(url != null ? 0 : -1, url);
                    }
                });
            }
        }).start();
    }

    /** The object's URL, or null when the upload failed. */
    private String upload(String path) {
        String bucket = SPUtil.getSharedStringData("cosBucket", "");
        String region = SPUtil.getSharedStringData("uploadRegion", "");
        String secretId = SPUtil.getSharedStringData("cosTmpSecretId", "");
        String secretKey = SPUtil.getSharedStringData("cosTmpSecretKey", "");
        // A missing path or setting ends the upload before any file is read or connection opened,
        // so the listener gets -1.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(bucket) || TextUtils.isEmpty(region)
                || TextUtils.isEmpty(secretId) || TextUtils.isEmpty(secretKey)) {
            Log.w(TAG, "no file or no storage settings");
            return null;
        }
        File file = new File(path);
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Example: userid "42", file "a.jpg", clock 1000 gives "cover/42_1000.jpg"; a name without
        // a dot gives no extension.
        String key = "cover/" + SPUtil.getSharedStringData("userid", "") + "_" + System.currentTimeMillis()
                + (dot >= 0 ? name.substring(dot) : "");
        String url = "https://" + bucket + ".cos." + region + ".example/" + key;
        HttpURLConnection conn = null;
        try {
            // The whole file is read first so its length is known for the fixed-length mode below;
            // an unreadable file ends in the IOException branch.
            byte[] body = Files.readAllBytes(file.toPath());
            String type = URLConnection.guessContentTypeFromName(name);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            // The declared length must equal what is written, so it is taken from the same array.
            conn.setFixedLengthStreamingMode(body.length);
            conn.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            conn.setRequestProperty("x-cos-appid", SPUtil.getSharedStringData("cosAppId", ""));
            // The signed text uses the same key as the URL path, so changing one means changing
            // the other.
            conn.setRequestProperty("Authorization", secretId + ":" + sign(secretKey, "PUT /" + key));
            // The stream is closed before the response code is read.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body);
            }
            int status = conn.getResponseCode();
            // Integer division accepts 200 to 299: 204 gives 2 and succeeds, 304 gives 3 and
            // fails.
            if (status / 100 == 2) {
                return url;
            }
            Log.w(TAG, "upload refused: HTTP " + status);
        } catch (IOException | GeneralSecurityException e) {
            Log.w(TAG, "upload failed", e);
        } finally {
            // Runs on every path, including the success return.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Lowercase hex of the HMAC-SHA1 over the UTF-8 text: two digits per byte, negative bytes
     * included (-1 gives "ff"), so 20 bytes become 40 characters.
     */
    private static String sign(String secretKey, String text) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
