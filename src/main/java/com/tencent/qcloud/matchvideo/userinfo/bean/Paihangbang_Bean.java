package com.tencent.qcloud.matchvideo.userinfo.bean;

import java.util.List;

/**
 * Week (and month) ranking: data.week_lists. code 200 is success; the ranking screens also read
 * the code of the other ranking answers through this class.
 */
public class Paihangbang_Bean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<WeekListsBean> week_lists;

        public List<WeekListsBean> getWeek_lists() {
            return week_lists;
        }

        public static class WeekListsBean {
            private String nickname;
            private String avatar;
            private String week_gift;

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getWeek_gift() {
                return week_gift;
            }
        }
    }
}
