/*
 * Maps one page of matches, one DataBean per match. nums and remainingTime are held as strings, so
 * a caller must parse them before doing arithmetic.
 */
package com.tencent.qcloud.matchvideo.model;

import java.util.List;

/**
 * api/match/get_match_list: one page of matches.
 */
public class GetListingModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Reads 0 when the reply gives no id. That cannot be told apart from a real id of 0.
         */
        private int id;
        private String name;
        private String match_image;
        private String nums;
        private String remainingTime;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getMatch_image() {
            return match_image;
        }

        public String getNums() {
            return nums;
        }

        public String getRemainingTime() {
            return remainingTime;
        }
    }
}
