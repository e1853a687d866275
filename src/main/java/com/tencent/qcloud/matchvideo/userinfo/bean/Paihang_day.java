/*
 * Holds the day ranking. data.week_lists carries the users, each with nickname, avatar and
 * day_gift as a string. The list keeps the week_lists key even for the day, and its items differ
 * from Paihangbang_Bean's only in naming day_gift instead of week_gift.
 */
package com.tencent.qcloud.matchvideo.userinfo.bean;

import java.util.List;

/**
 * Day ranking: data.week_lists with each user's day_gift.
 */
public class Paihang_day {
    private DataBean data;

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
            private String day_gift;

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getDay_gift() {
                return day_gift;
            }
        }
    }
}
