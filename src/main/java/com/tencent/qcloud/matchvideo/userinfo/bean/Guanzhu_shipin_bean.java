/*
 * Holds a page of liked videos. code reports whether the request worked, and each item gives only
 * the cover address and the uploader's nickname, so a list built from it shows covers and names
 * alone.
 */
package com.tencent.qcloud.matchvideo.userinfo.bean;

import java.util.List;

/**
 * get_zans_view: one page of liked videos. code 200 is success.
 */
public class Guanzhu_shipin_bean {
    private int code;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String frontcover;
        private String nickname;

        public String getFrontcover() {
            return frontcover;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
