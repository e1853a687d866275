package com.tencent.qcloud.matchvideo.userinfo.bean;

/**
 * One amount of get_jine's "menber" array: price and give in yuan; type "1" means it has a bonus.
 */
public class Money_Bean {
    private String id;
    private String price;
    private String give;
    private String type;

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getGive() {
        return give;
    }

    public String getType() {
        return type;
    }
}
