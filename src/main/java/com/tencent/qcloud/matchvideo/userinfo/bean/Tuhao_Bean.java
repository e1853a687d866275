/*
 * Holds the contribution ranking. data.lists gives the users, each with nickname, avatar address
 * and out_gift, the amount they gave, as a string. It nests one level deeper than a plain list, so
 * callers go through getData() before getLists().
 */
package com.tencent.qcloud.matchvideo.userinfo.bean;

import java.util.List;

/**
 * Contribution ranking: data.lists with what each user gave (out_gift).
 */
public class Tuhao_Bean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<ListsBean> lists;

        public List<ListsBean> getLists() {
            return lists;
        }

        public static class ListsBean {
            private String nickname;
            private String avatar;
            private String out_gift;

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getOut_gift() {
                return out_gift;
            }
        }
    }
}
