package com.tencent.qcloud.matchvideo.model;

/**
 * One home banner (api/common/lunbo). type is "视频", "用户主页" or "大赛"; typeid is the video,
 * user or match it opens.
 */
public class BannerModel {
    private String image;
    private String type;
    private int typeid;
    private String userid;
    private String title;

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public int getTypeid() {
        return typeid;
    }

    public String getUserid() {
        return userid;
    }

    public String getTitle() {
        return title;
    }
}
