/*
 * Maps one message's detail, which is reached through data, then the first DataBean, then
 * msg_info. Any of these may be unset. MsgInfoBean holds the summary, the creation time and the
 * content, all as strings.
 */
package com.tencent.qcloud.matchvideo.model;

import java.util.List;

/**
 * api/message/msg_info: data[0].msg_info is the message to show.
 */
public class SysMsgInfoModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * This is null when the row has no msg_info, so check it before reading the text.
         */
        private MsgInfoBean msg_info;

        public MsgInfoBean getMsg_info() {
            return msg_info;
        }

        public static class MsgInfoBean {
            private String summary;
            private String createtime;
            private String content;

            public String getSummary() {
                return summary;
            }

            public String getCreatetime() {
                return createtime;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
