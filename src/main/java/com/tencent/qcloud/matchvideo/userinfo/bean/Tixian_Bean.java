/*
 * Holds one page of withdrawal requests. Each has the amount in fen as a string, an int status and
 * the creation time. Showing yuan means parsing money and dividing by 100, so "1500" is 15.00
 * yuan.
 */
package com.tencent.qcloud.matchvideo.userinfo.bean;

import java.util.List;

/**
 * application_list: one page of withdrawals; money in fen, status 0 is waiting.
 */
public class Tixian_Bean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String money;
        private int status;
        private String create_time;

        public String getMoney() {
            return money;
        }

        public int getStatus() {
            return status;
        }

        public String getCreate_time() {
            return create_time;
        }
    }
}
