package com.tencent.qcloud.matchvideo.userinfo.bean;

/**
 * user_info: follow and fan counts of a user. code 200 is success.
 */
public class User_Bean {
    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String star_num;
        private String fans_num;

        public String getStar_num() {
            return star_num;
        }

        public String getFans_num() {
            return fans_num;
        }
    }
}
