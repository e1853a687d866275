/*
 * Holds one published video from get_video_info: its id, the uploading user's id, nickname and
 * avatar, the playback and cover addresses, and the creation time as a string. Every field is
 * private and has only a getter, so instances are filled from the parsed answer and then only
 * read.
 */
package com.tencent.qcloud.matchvideo.model;

/**
 * Item of api/video/get_video_info, read through GenericModel&lt;VideoInfoModel.DataBean&gt;.
 */
public class VideoInfoModel {

    public static class DataBean {
        private int id;
        private String userid;
        private String nickname;
        private String avatar;
        private String play_url;
        private String frontcover;
        private String createtime;

        public int getId() {
            return id;
        }

        public String getUserid() {
            return userid;
        }

        public String getNickname() {
            return nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getPlay_url() {
            return play_url;
        }

        public String getFrontcover() {
            return frontcover;
        }

        public String getCreatetime() {
            return createtime;
        }
    }
}
