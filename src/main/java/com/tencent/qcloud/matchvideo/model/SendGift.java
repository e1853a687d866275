package com.tencent.qcloud.matchvideo.model;

import java.util.List;

/**
 * api/video/send_gift: data[0] is the balance left after the gift.
 */
public class SendGift {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
