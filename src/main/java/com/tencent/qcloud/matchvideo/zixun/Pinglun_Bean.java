/*
 * Gson target for one page of comments; each entry carries the text, the commenter's avatar and
 * nickname, and a creation time.
 */
package com.tencent.qcloud.matchvideo.zixun;

import java.util.List;

/**
 * api/article/get_comments: one page of a post's comments.
 */
public class Pinglun_Bean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String comment;
        private String avatar;
        private String nickname;
        /**
         * A string, not a parsed date.
         */
        private String create_time;

        public String getComment() {
            return comment;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
