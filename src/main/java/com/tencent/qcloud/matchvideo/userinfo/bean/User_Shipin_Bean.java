/*
 * Holds one page of a user's uploaded videos, with code to check first. Each item carries the
 * storage file id, owner id, title, cover and play addresses, location and creation time, all as
 * strings, which is enough to list a video and open it for playback.
 */
package com.tencent.qcloud.matchvideo.userinfo.bean;

import java.util.List;

/**
 * get_my_view: one page of a user's videos. code 200 is success.
 */
public class User_Shipin_Bean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Identifies the stored file, separately from the play_url used for playback.
         */
        private String file_id;
        private String userid;
        private String title;
        private String frontcover;
        private String location;
        private String play_url;
        private String create_time;

        public String getFile_id() {
            return file_id;
        }

        public String getUserid() {
            return userid;
        }

        public String getTitle() {
            return title;
        }

        public String getFrontcover() {
            return frontcover;
        }

        public String getLocation() {
            return location;
        }

        public String getPlay_url() {
            return play_url;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
