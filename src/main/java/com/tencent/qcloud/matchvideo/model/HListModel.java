/*
 * Maps a video's gift record, one DataBean per sending. Each row pairs the sender in UserInfoBean
 * with the gift, the count and the time, and num, gift and createtime are all held as strings.
 */
package com.tencent.qcloud.matchvideo.model;

import java.util.List;

/**
 * api/video/get_gift_record: who sent which gift to a video, and how many.
 */
public class HListModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * The nested sender object. It is null when a row has no user_info, so check it before
         * reading avatar or nickname.
         */
        private UserInfoBean user_info;
        private String createtime;
        private String num;
        private String gift;

        public UserInfoBean getUser_info() {
            return user_info;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getNum() {
            return num;
        }

        public String getGift() {
            return gift;
        }

        public static class UserInfoBean {
            private String avatar;
            private String nickname;

            public String getAvatar() {
                return avatar;
            }

            public String getNickname() {
                return nickname;
            }
        }
    }
}
