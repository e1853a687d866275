/*
 * Holds one page of users from the follow or fan lists, each with user id, avatar address,
 * nickname and self-description as strings. It has getters only, so it is read after parsing.
 */
package com.tencent.qcloud.matchvideo.userinfo.bean;

import java.util.List;

/**
 * get_mystars / get_myfans: one page of followed users or fans.
 */
public class Guanzhu_Bean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String userid;
        private String avatar;
        private String nickname;
        private String description;

        public String getUserid() {
            return userid;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getDescription() {
            return description;
        }
    }
}
