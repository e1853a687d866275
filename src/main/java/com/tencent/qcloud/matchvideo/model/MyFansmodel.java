/*
 * Maps one page of a fan or follow list. Each DataBean holds the relation's id, an is_att flag,
 * and the other user in UserinfoBean. The outer id is held as a string, while UserinfoBean's id is
 * an int.
 */
package com.tencent.qcloud.matchvideo.model;

import java.util.List;

/**
 * api/center/get_fans_list: one page of fans or follows. userinfo can be null.
 */
public class MyFansmodel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        /**
         * Reads 0 when the reply leaves the flag out.
         */
        private int is_att;
        /**
         * This may be null, so check it before reading avatar, nickname or score.
         */
        private UserinfoBean userinfo;

        public String getId() {
            return id;
        }

        public int getIs_att() {
            return is_att;
        }

        public UserinfoBean getUserinfo() {
            return userinfo;
        }

        public static class UserinfoBean {
            private int id;
            private String avatar;
            private String nickname;
            private String score;

            public int getId() {
                return id;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getNickname() {
                return nickname;
            }

            public String getScore() {
                return score;
            }
        }
    }
}
