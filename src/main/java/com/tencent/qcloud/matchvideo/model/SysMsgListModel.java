/*
 * Maps one page of messages. Each DataBean pairs a msg_id string with a nested MsgInfoBean that
 * holds an int type, a summary and the content.
 */
package com.tencent.qcloud.matchvideo.model;

import java.util.List;

/**
 * api/message/get_msg_list: one page of messages. msg_info.type 0 is a system message.
 */
public class SysMsgListModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String msg_id;
        /**
         * This may be null, so check it before reading type or text.
         */
        private MsgInfoBean msg_info;

        public String getMsg_id() {
            return msg_id;
        }

        public MsgInfoBean getMsg_info() {
            return msg_info;
        }

        public static class MsgInfoBean {
            /**
             * Reads 0 when the reply leaves type out, so a missing type looks the same as a system
             * message.
             */
            private int type;
            private String summary;
            private String content;

            public int getType() {
                return type;
            }

            public String getSummary() {
                return summary;
            }

            public String getContent() {
                return content;
            }
        }
    }
}
