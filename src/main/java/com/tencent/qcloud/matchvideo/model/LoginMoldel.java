/*
 * Maps the login reply, which is reached through data, then the first DataBean, then userinfo. Any
 * of these may be null or empty when unset. UserinfoBean keeps the user's id and token as strings,
 * together with nickname and avatar.
 */
package com.tencent.qcloud.matchvideo.model;

import java.util.List;

/**
 * api/user/login and api/user/app_third: data[0].userinfo is the signed-in user.
 */
public class LoginMoldel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private UserinfoBean userinfo;

        public UserinfoBean getUserinfo() {
            return userinfo;
        }

        public static class UserinfoBean {
            private String id;
            /**
             * The token comes back in the same object as the profile, so it is read from
             * data[0].userinfo like the other fields.
             */
            private String token;
            private String nickname;
            private String avatar;

            public String getId() {
                return id;
            }

            public String getToken() {
                return token;
            }

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }
        }
    }
}
