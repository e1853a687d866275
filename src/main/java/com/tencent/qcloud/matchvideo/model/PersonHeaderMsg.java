/*
 * Maps the profile header, which is read from the first DataBean of data. Every field is a string,
 * including gender and the fan, follow, score and money counts. A gender check therefore compares
 * against the text "0", and the counts need parsing before arithmetic.
 */
package com.tencent.qcloud.matchvideo.model;

import java.util.List;

/**
 * api/user/get_user_center: data[0] is the profile header. gender "0" is female.
 */
public class PersonHeaderMsg {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String avatar;
        private String nickname;
        /**
         * Because this is a String, compare it with equals. Using == on strings tests identity,
         * not content.
         */
        private String gender;
        private String level;
        private String bio;
        private String fans;
        private String follow;
        private String score;
        private String money;

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getGender() {
            return gender;
        }

        public String getLevel() {
            return level;
        }

        public String getBio() {
            return bio;
        }

        public String getFans() {
            return fans;
        }

        public String getFollow() {
            return follow;
        }

        public String getScore() {
            return score;
        }

        public String getMoney() {
            return money;
        }
    }
}
