/*
 * Maps the matches a user has joined. Each DataBean pairs the match id and name with the user's
 * rank and a nested MatchInfoBean that holds the images and the start and end times. Every value
 * is a string, rank included, so ordering by rank needs parsing first.
 */
package com.tencent.qcloud.matchvideo.model;

import java.util.List;

/**
 * api/match/get_user_match: the matches a user takes part in, with the user's rank.
 */
public class MyMatchListModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String matchid;
        private String matchname;
        private String rank;
        /**
         * This is null when a row has no match_info, so check it before reading the images or
         * times.
         */
        private MatchInfoBean match_info;

        public String getMatchid() {
            return matchid;
        }

        public String getMatchname() {
            return matchname;
        }

        public String getRank() {
            return rank;
        }

        public MatchInfoBean getMatch_info() {
            return match_info;
        }

        public static class MatchInfoBean {
            private String match_banner;
            private String match_image;
            private String strat_time;
            private String end_time;

            public String getMatch_banner() {
                return match_banner;
            }

            public String getMatch_image() {
                return match_image;
            }

            public String getStrat_time() {
                return strat_time;
            }

            public String getEnd_time() {
                return end_time;
            }
        }
    }
}
