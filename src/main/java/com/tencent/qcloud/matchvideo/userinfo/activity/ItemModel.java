package com.tencent.qcloud.matchvideo.userinfo.activity;

/**
 * One cell of DemoAdapter's grid: its view type and the text it shows.
 */
public class ItemModel {
    public final int type;
    public final String text;

    public ItemModel(int type, String text) {
        this.type = type;
        this.text = text;
    }
}
