/*
 * Maps ranking rows. Each DataBean gives the ranked user's int id, an icon, and a total held as a
 * string. A nested UserInfoBean carries that user's nickname and avatar.
 */
package com.tencent.qcloud.matchvideo.model;

import java.util.List;

/**
 * api/video/top_list and api/match/match_top: ranking rows. An empty icon shows the rank number.
 */
public class TopListModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int userid;
        /**
         * null and empty are different values for a String, so a check for empty alone does not
         * catch a null icon.
         */
        private String icon;
        private String total;
        /**
         * This may be null, so check it before reading nickname or avatar.
         */
        private UserInfoBean user_info;

        public int getUserid() {
            return userid;
        }

        public String getIcon() {
            return icon;
        }

        public String getTotal() {
            return total;
        }

        public UserInfoBean getUser_info() {
            return user_info;
        }

        public static class UserInfoBean {
            private String nickname;
            private String avatar;

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }
        }
    }
}
