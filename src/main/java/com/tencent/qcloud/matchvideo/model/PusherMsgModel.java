/*
 * Maps another user's profile, where data is a single object rather than a list. Contact, birthday
 * and location details are strings. id, gender, rec_id and is_fans are ints, and each reads 0 when
 * the reply leaves it out.
 */
package com.tencent.qcloud.matchvideo.model;

/**
 * api/user/get_anchor_info: one user's profile. gender 0 is female; is_fans 0 means not followed.
 */
public class PusherMsgModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String avatar;
        private String nickname;
        private String level;
        private String bio;
        private String birthday;
        private String email;
        /**
         * This is an int here, unlike the string gender in PersonHeaderMsg. A missing gender reads
         * 0, the same value as female.
         */
        private int gender;
        private String mobile;
        private String area;
        private String location;
        private int rec_id;
        /**
         * A missing value reads 0, which is the same as not followed.
         */
        private int is_fans;

        public int getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getLevel() {
            return level;
        }

        public String getBio() {
            return bio;
        }

        public String getBirthday() {
            return birthday;
        }

        public String getEmail() {
            return email;
        }

        public int getGender() {
            return gender;
        }

        public String getMobile() {
            return mobile;
        }

        public String getArea() {
            return area;
        }

        public String getLocation() {
            return location;
        }

        public int getRec_id() {
            return rec_id;
        }

        public int getIs_fans() {
            return is_fans;
        }
    }
}
