/*
 * Holds one page of my posts. Each has its id, text, creation time, and comment and read counts as
 * strings, plus its images as a list of addresses.
 */
package com.tencent.qcloud.matchvideo.userinfo.bean;

import java.util.List;

/**
 * get_my_dynamic: one page of my posts; image holds image_num URLs.
 */
public class Tiezi_Bean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        /**
         * An int, so it can pick a layout directly, while comment_num and read_num are strings
         * that must be parsed.
         */
        private int image_num;
        private List<String> image;
        private String comment_num;
        private String read_num;
        private String content;
        private String create_time;

        public String getId() {
            return id;
        }

        public int getImage_num() {
            return image_num;
        }

        public List<String> getImage() {
            return image;
        }

        public String getComment_num() {
            return comment_num;
        }

        public String getRead_num() {
            return read_num;
        }

        public String getContent() {
            return content;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
