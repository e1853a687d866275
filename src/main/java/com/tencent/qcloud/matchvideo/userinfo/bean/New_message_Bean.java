/*
 * Holds another user's public profile: nickname, description, avatar, and the fan and follow
 * counts as strings. The counts must be parsed before any arithmetic.
 */
package com.tencent.qcloud.matchvideo.userinfo.bean;

/**
 * user_info2: another user's profile as seen by me. fans_status 1 means I follow them.
 */
public class New_message_Bean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String nickname;
        private String description;
        private String avatar;
        private String fans_num;
        private String star_num;
        /**
         * An int, unlike the counts, so it can be compared with 1 directly.
         */
        private int fans_status;

        public String getNickname() {
            return nickname;
        }

        public String getDescription() {
            return description;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getFans_num() {
            return fans_num;
        }

        public String getStar_num() {
            return star_num;
        }

        public int getFans_status() {
            return fans_status;
        }
    }
}
