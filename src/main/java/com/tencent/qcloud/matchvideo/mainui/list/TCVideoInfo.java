package com.tencent.qcloud.matchvideo.mainui.list;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One video for the player lists: the VOD list (TCLiveListFragment) and the profile video grids,
 * which build it from a JSONObject and pass the list on as a Serializable extra.
 */
public class TCVideoInfo implements Serializable {
    public String userid;
    public String groupid;
    public String nickname;
    // The uploader's avatar, under both names its users read.
    public String avatar;
    public String headpic;
    public String title;
    public String frontcover;
    public String location;
    public String playurl;
    public String hlsPlayUrl;
    public String fileid;
    public String createTime;
    public int viewerCount;
    public int likeCount;
    public boolean livePlay;

    /**
     * Reads a get_my_view row (file_id, userid, title, frontcover, location, play_url,
     * create_time) plus the uploader's nickname and avatar. Missing keys stay null.
     */
    public TCVideoInfo(JSONObject data) {
        fileid = data.optString("file_id", null);
        userid = data.optString("userid", null);
        nickname = data.optString("nickname", null);
        avatar = data.optString("avatar", null);
        headpic = avatar;
        title = data.optString("title", null);
        frontcover = data.optString("frontcover", null);
        location = data.optString("location", null);
        playurl = data.optString("play_url", null);
        createTime = data.optString("create_time", null);
    }
}
