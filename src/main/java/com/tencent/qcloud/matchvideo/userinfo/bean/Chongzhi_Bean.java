/*
 * Holds the diamond packages offered for recharge. Each pairs an id with a jewel amount kept as a
 * string and an int price in fen, so a price of 600 is 6 yuan.
 */
package com.tencent.qcloud.matchvideo.userinfo.bean;

import java.util.List;

/**
 * get_chongzhi_list: diamond packages; price is in fen.
 */
public class Chongzhi_Bean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String jewel;
        private int price;

        public String getId() {
            return id;
        }

        public String getJewel() {
            return jewel;
        }

        public int getPrice() {
            return price;
        }
    }
}
