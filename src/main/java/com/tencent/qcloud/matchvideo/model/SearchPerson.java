/*
 * Maps user search results, where data is an object holding list. Each ListBean gives a user's int
 * id, avatar and nickname, plus a score held as a string.
 */
package com.tencent.qcloud.matchvideo.model;

import java.util.List;

/**
 * api/video/search_video with type=2: the users found.
 */
public class SearchPerson {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * This is null when the reply has no list, so check it before iterating.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            /**
             * Reads 0 if the reply leaves the id out.
             */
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
