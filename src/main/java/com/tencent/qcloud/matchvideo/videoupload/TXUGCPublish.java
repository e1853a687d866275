/*
 * Publishes a recorded video on a background thread. It uploads the video file, then the cover if
 * one exists, each as a single PUT, and then reports both addresses to the server from the main
 * thread. mPublishing allows one publish at a time. It is set by publishVideo and cleared in
 * complete, which is reached when the upload config is missing, a PUT fails, or the server
 * answers. Progress counts bytes sent across both files against their combined size.
 */
package com.tencent.qcloud.matchvideo.videoupload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;
import com.tencent.qcloud.matchvideo.utils.SPUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Publishes a video: uploads the video and its cover to the object storage (HTTP PUT to
 * https://&lt;cosBucket&gt;.cos.&lt;uploadRegion&gt;.example/video|cover/&lt;userid&gt;_&lt;millis&gt;&lt;.ext&gt;
 * with the signature as Authorization; a 2xx answer stores the object at that URL), then
 * registers it through api/video/push_video with the title and match the publisher stored
 * (posttitle, postmatchid). Progress and the result are reported on the main thread.
 */
public class TXUGCPublish {
    /**
     * Used both as the user part of the object names and as the user id sent to push_video.
     */
    private final String mCustomKey;
    /**
     * Progress, completion and the push_video call are all posted through this handler, so
     * listeners run on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private TXUGCPublishTypeDef.ITXVideoPublishListener mListener;
    /**
     * Read and set in publishVideo and cleared on the main thread in complete. If publishVideo is
     * called from the main thread, both happen on that one thread.
     */
    private boolean mPublishing;

    /** customKey is the publishing user's id. */
    public TXUGCPublish(Context context, String customKey) {
        mCustomKey = customKey;
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        mListener = listener;
    }

    /** Returns 0 when the publish starts, 1 while another one is still running. */
    public int publishVideo(final TXUGCPublishTypeDef.TXPublishParam param) {
        if (mPublishing) {
            return 1;
        }
        mPublishing = true;
        // The network work runs off the calling thread, and the result arrives later through the
        // listener, not through the return value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                upload(param);
            }
        }).start();
        return 0;
    }

    private void upload(TXUGCPublishTypeDef.TXPublishParam param) {
        String bucket = SPUtil.getSharedStringData("cosBucket", "");
        String region = SPUtil.getSharedStringData("uploadRegion", "");
        // Both values come from shared preferences. Without them no address can be built, so the
        // publish ends with code -1 and an error message.
        if (TextUtils.isEmpty(bucket) || TextUtils.isEmpty(region)) {
            complete(-1, "缺少上传配置");
            return;
        }
        String base = "https://" + bucket + ".cos." + region + ".example/";
        // A null path becomes an empty File whose length is 0. Opening it in put throws
        // FileNotFoundException, which ends the publish as an IOException.
        File video = new File(param.videoPath == null ? "" : param.videoPath);
        File cover = TextUtils.isEmpty(param.coverPath) ? null : new File(param.coverPath);
        // A cover path that is not an existing regular file is dropped, so the publish goes on
        // without a cover and coverUrl stays empty.
        if (cover != null && !cover.isFile()) {
            cover = null;
        }
        // The progress total covers both files. A 9 MB video and a 1 MB cover give 10 MB, so the
        // cover's bytes continue from 9 MB toward 10.
        long total = video.length() + (cover == null ? 0 : cover.length());
        // One stamp names both objects, so the video and cover of a publish share the suffix, for
        // example <id>_<millis>.mp4 and <id>_<millis>.jpg.
        String stamp = String.valueOf(System.currentTimeMillis());
        try {
            String videoUrl = base + "video/" + mCustomKey + "_" + stamp + extension(video);
            put(videoUrl, video, param.signature, 0, total);
            String coverUrl = "";
            if (cover != null) {
                coverUrl = base + "cover/" + mCustomKey + "_" + stamp + extension(cover);
                put(coverUrl, cover, param.signature, video.length(), total);
            }
            // Reached only after every PUT has finished without an exception.
            register(videoUrl, coverUrl);
        } catch (IOException e) {
            complete(-1, e.toString());
        }
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Keeps the dot. "clip.mp4" gives ".mp4", a name without a dot gives "", and
        // "archive.tar.gz" gives ".gz".
        return dot < 0 ? "" : name.substring(dot);
    }

    /** One PUT of a whole file; done is what earlier files uploaded, for the progress. */
    private void put(String url, File file, String signature, long done, long total) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(60000);
            // A null signature is sent as an empty header rather than left out.
            connection.setRequestProperty("Authorization", signature == null ? "" : signature);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            connection.setRequestProperty("Content-Type", type != null ? type : "application/octet-stream");
            // Declares the exact length up front so the body streams without being buffered whole
            // in memory. The file's size must therefore not change during the upload.
            connection.setFixedLengthStreamingMode(file.length());
            byte[] buffer = new byte[64 * 1024];
            long sent = 0;
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                int n;
                // A progress update is posted for each chunk of at most 64 KB, so a 1 MB file
                // yields 16 updates.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    sent += n;
                    progress(done + sent, total);
                }
            }
            // Reading the response code after the body is closed completes the request. Codes of
            // 400 and above become an IOException, which upload turns into a failed publish.
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("upload refused: HTTP " + code + " " + connection.getResponseMessage());
            }
        } finally {
            connection.disconnect();
        }
    }

    /** The uploaded video reaches the server with the title and match the publisher stored. */
    private void register(final String videoUrl, final String coverUrl) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Sends postmatchid, falling back to "0", and posttitle, falling back to empty.
                // The fifth argument is passed empty.
                HttpClien.PostVideo(mCustomKey, SPUtil.getSharedStringData("postmatchid", "0"),
                        SPUtil.getSharedStringData("posttitle", ""), coverUrl, "", videoUrl,
                        new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                if (IsSuccessJson.SuccessJson(result)) {
                                    complete(0, "");
                                } else {
                                    // A failure answer that is not JSON leaves json null, so the
                                    // raw text becomes the message with code -1. Otherwise its
                                    // code and msg are used, with -1 if code is absent.
                                    JSONObject json = null;
                                    try {
                                        json = new JSONObject(result);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    complete(json == null ? -1 : json.optInt("code", -1), json == null ? result : json.optString("msg"));
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                complete(-1, ex.toString());
                            }

                            @Override
                            public void onCancelled(CancelledException cex) {
                                complete(-1, cex.toString());
                            }

                            @Override
                            public void onFinished() {
                            }
                        });
            }
        });
    }

    /**
     * Called on the upload thread for every chunk. Posting keeps listener calls on the main
     * thread, in the order they were sent.
     */
    private void progress(final long uploaded, final long total) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPublishProgress(uploaded, total);
                }
            }
        });
    }

    private void complete(final int retCode, final String descMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before the listener runs, so the listener may start the next publish
                // from within onPublishComplete.
                mPublishing = false;
                if (mListener != null) {
                    TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
                    result.retCode = retCode;
                    result.descMsg = descMsg;
                    mListener.onPublishComplete(result);
                }
            }
        });
    }
}
