/*
 * Maps the list of gifts that can be sent, one DataBean per gift. price is held as a string, so it
 * must be parsed before any arithmetic against a balance.
 */
package com.tencent.qcloud.matchvideo.model;

import java.util.List;

/**
 * api/video/get_gift_list: the gifts that can be sent.
 */
public class GiftListModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int id;
        private String names;
        private String images;
        private String price;

        public int getId() {
            return id;
        }

        public String getNames() {
            return names;
        }

        public String getImages() {
            return images;
        }

        public String getPrice() {
            return price;
        }
    }
}
