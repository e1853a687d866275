/*
 * Maps the match detail header, which is read from the first DataBean of data. Counts, scores,
 * days left and times are all held as strings, so they must be parsed before any comparison. Only
 * is_enroll and is_match are ints, and both read 0 when the reply leaves them out.
 */
package com.tencent.qcloud.matchvideo.model;

import java.util.List;

/**
 * api/match/match_info: data[0] is the match header. remainingTime is a day count, "0" when over.
 */
public class MatchMsgHeader {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private String match_banner;
        private String nums;
        private String totalScore;
        private String remainingTime;
        private String strat_time;
        private String end_time;
        private String enroll_url;
        /**
         * A missing value reads 0, the same as an explicit 0. The same holds for is_match.
         */
        private int is_enroll;
        private int is_match;

        public String getName() {
            return name;
        }

        public String getMatch_banner() {
            return match_banner;
        }

        public String getNums() {
            return nums;
        }

        public String getTotalScore() {
            return totalScore;
        }

        public String getRemainingTime() {
            return remainingTime;
        }

        public String getStrat_time() {
            return strat_time;
        }

        public String getEnd_time() {
            return end_time;
        }

        public String getEnroll_url() {
            return enroll_url;
        }

        public int getIs_enroll() {
            return is_enroll;
        }

        public int getIs_match() {
            return is_match;
        }
    }
}
