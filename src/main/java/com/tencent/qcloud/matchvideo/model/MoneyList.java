/*
 * Maps one page of recharge orders. Each DataBean holds the order time and total_fee as strings,
 * so amounts must be parsed before they can be summed.
 */
package com.tencent.qcloud.matchvideo.model;

import java.util.List;

/**
 * api/finance/order: one page of recharge orders.
 */
public class MoneyList {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String createtime;
        private String total_fee;

        public String getCreatetime() {
            return createtime;
        }

        public String getTotal_fee() {
            return total_fee;
        }
    }
}
