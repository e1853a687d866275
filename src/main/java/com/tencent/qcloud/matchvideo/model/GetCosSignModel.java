/*
 * Holds the upload-signature reply as a list of DataBean, each pairing sign with txTime. getData
 * stays null unless the data list was filled in.
 */
package com.tencent.qcloud.matchvideo.model;

import java.util.List;

/**
 * api/sign/get_cos_sign: data[0] holds the upload signature.
 */
public class GetCosSignModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String sign;
        private String txTime;

        public String getSign() {
            return sign;
        }

        public String getTxTime() {
            return txTime;
        }
    }
}
