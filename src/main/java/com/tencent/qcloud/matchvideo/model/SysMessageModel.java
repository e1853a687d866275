package com.tencent.qcloud.matchvideo.model;

/**
 * api/message/no_read_msg: the latest message text and the unread count.
 */
public class SysMessageModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String info;
        private int count;

        public String getInfo() {
            return info;
        }

        public int getCount() {
            return count;
        }
    }
}
