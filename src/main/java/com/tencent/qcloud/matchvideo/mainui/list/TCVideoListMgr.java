/*
 * Requests the first page of the video list through HttpClien.GetVideoList and turns the JSON
 * reply into TCVideoInfo objects for a Listener. The shared INSTANCE holds no fields, so each
 * fetchVodList call stands alone. Each success or failure reaches the listener once; a
 * cancellation reaches it not at all. Every report passes refresh as true, because only page 1 is
 * ever fetched.
 */
package com.tencent.qcloud.matchvideo.mainui.list;

import com.tencent.qcloud.matchvideo.http.HttpClien;
import com.tencent.qcloud.matchvideo.utils.IsSuccessJson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Fetches the VOD list: the first page of the latest videos (api/video/get_video_list).
 */
public class TCVideoListMgr {
    private static final TCVideoListMgr INSTANCE = new TCVideoListMgr();

    public interface Listener {
        /** retCode 0 on success; result is the whole list, refresh that it replaces the old one. */
        void onVideoList(int retCode, ArrayList<TCVideoInfo> result, boolean refresh);
    }

    public static TCVideoListMgr getInstance() {
        return INSTANCE;
    }

    public void fetchVodList(final Listener listener) {
        HttpClien.GetVideoList(1, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // A reply the server marks as failed is reported with its own code through code().
                // This lets a caller tell server errors apart from the -1 used for network and
                // parse failures.
                if (!IsSuccessJson.SuccessJson(result)) {
                    listener.onVideoList(code(result), null, true);
                    return;
                }
                ArrayList<TCVideoInfo> videos = new ArrayList<>();
                try {
                    // This expects the shape {"data":{"list":[...]}}. Any missing level throws
                    // JSONException, and then the page is dropped whole rather than returned
                    // half-built.
                    JSONArray list = new JSONObject(result).getJSONObject("data").getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject item = list.getJSONObject(i);
                        TCVideoInfo info = new TCVideoInfo(item);
                        // The counts are not read by TCVideoInfo's constructor. optInt gives 0
                        // when play_num or laud_num is absent or cannot be read as a number.
                        info.viewerCount = item.optInt("play_num");
                        info.likeCount = item.optInt("laud_num");
                        videos.add(info);
                    }
                } catch (JSONException e) {
                    listener.onVideoList(-1, null, true);
                    return;
                }
                listener.onVideoList(0, videos, true);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A network failure carries no server code, so it reports -1, the same as a parse
                // failure.
                listener.onVideoList(-1, null, true);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /** The server's non-zero code, or -1 for an answer that is not JSON. */
    private static int code(String result) {
        try {
            // The -1 default covers a JSON reply that has no code key. A body that is not JSON
            // falls to the catch.
            return new JSONObject(result).optInt("code", -1);
        } catch (JSONException e) {
            return -1;
        }
    }
}
