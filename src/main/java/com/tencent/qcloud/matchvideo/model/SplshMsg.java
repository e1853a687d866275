package com.tencent.qcloud.matchvideo.model;

/**
 * api/index/start_up: data is the start-up image URL.
 */
public class SplshMsg {
    private String data;

    public String getData() {
        return data;
    }
}
