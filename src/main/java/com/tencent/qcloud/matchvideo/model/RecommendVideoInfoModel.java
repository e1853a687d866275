/*
 * Maps a page of videos, where data is an object holding list. Each ListBean is Parcelable so the
 * list can go into an Intent and be rebuilt on the other side. writeToParcel writes ten plain
 * fields, then the optional match_info, then the optional user_info. The Parcel constructor reads
 * them back in that same order, and CREATOR lets Android call it. The time field is create_time
 * and user_info is extra, so this parcel layout differs from MatchVideoSingUpModel's VideosBean;
 * one cannot be read as the other.
 */
package com.tencent.qcloud.matchvideo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A page of videos: data.list. Used by the recommended, latest, match, search and user video
 * lists. The items go to the player as a Parcelable list ("txlive_info_list").
 */
public class RecommendVideoInfoModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * This is null unless the reply had a list, so check it before iterating.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * One video. video_state: 0 not in a match, 1 match running, 2 match over.
         */
        public static class ListBean implements Parcelable {
            private String play_url;
            private String userid;
            private String nickname;
            private String avatar;
            private String frontcover;
            private String file_id;
            private String create_time;
            private int video_state;
            private String title;
            /**
             * play_num is a string, so parse it before comparing counts.
             */
            private String play_num;
            private MatchInfoBean match_info;
            /**
             * This nested uploader object sits alongside the flat avatar and nickname fields. It
             * is written into a parcel only when it is non-null.
             */
            private UserInfoBean user_info;

            public String getPlay_url() {
                return play_url;
            }

            public String getUserid() {
                return userid;
            }

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getFrontcover() {
                return frontcover;
            }

            public String getFile_id() {
                return file_id;
            }

            public String getCreate_time() {
                return create_time;
            }

            public int getVideo_state() {
                return video_state;
            }

            public String getTitle() {
                return title;
            }

            public String getPlay_num() {
                return play_num;
            }

            public MatchInfoBean getMatch_info() {
                return match_info;
            }

            public UserInfoBean getUser_info() {
                return user_info;
            }

            public static class MatchInfoBean {
                private String name;

                public String getName() {
                    return name;
                }
            }

            public static class UserInfoBean {
                private String avatar;
                private String nickname;

                public String getAvatar() {
                    return avatar;
                }

                public String getNickname() {
                    return nickname;
                }
            }

            @Override
            public int describeContents() {
                // Returns 0 because no file descriptors are written into the parcel.
                return 0;
            }

            // The nested beans are written inline, each after a flag telling whether it is null.
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The order here is a contract with the Parcel constructor: both sides must list
                // the same fields in the same order with the same types. Reordering or adding a
                // field on one side only shifts every later read.
                dest.writeString(play_url);
                dest.writeString(userid);
                dest.writeString(nickname);
                dest.writeString(avatar);
                dest.writeString(frontcover);
                dest.writeString(file_id);
                dest.writeString(create_time);
                dest.writeInt(video_state);
                dest.writeString(title);
                dest.writeString(play_num);
                // Each nested bean costs one int flag. With both beans null, the parcel ends with
                // the ints 0 and 0.
                dest.writeInt(match_info != null ? 1 : 0);
                if (match_info != null) {
                    dest.writeString(match_info.name);
                }
                // For example, a user_info holding an avatar and a nickname writes 1, then the
                // avatar string, then the nickname string. The reader must take them in that
                // order.
                dest.writeInt(user_info != null ? 1 : 0);
                if (user_info != null) {
                    dest.writeString(user_info.avatar);
                    dest.writeString(user_info.nickname);
                }
            }

            /**
             * This no-argument constructor is needed because declaring the Parcel constructor
             * removes the default one Java would otherwise supply.
             */
            public ListBean() {
            }

            /**
             * The reads must follow writeToParcel's order exactly.
             */
            protected ListBean(Parcel in) {
                play_url = in.readString();
                userid = in.readString();
                nickname = in.readString();
                avatar = in.readString();
                frontcover = in.readString();
                file_id = in.readString();
                create_time = in.readString();
                video_state = in.readInt();
                title = in.readString();
                play_num = in.readString();
                // The first flag belongs to match_info and must be read before user_info's flag,
                // because that is the order they were written.
                if (in.readInt() == 1) {
                    match_info = new MatchInfoBean();
                    match_info.name = in.readString();
                }
                // Only the value 1 rebuilds user_info; 0 leaves it null.
                if (in.readInt() == 1) {
                    user_info = new UserInfoBean();
                    user_info.avatar = in.readString();
                    user_info.nickname = in.readString();
                }
            }

            /**
             * Android finds this field by the name CREATOR, so it must stay public and static and
             * keep that name.
             */
            public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
                @Override
                public ListBean createFromParcel(Parcel in) {
                    return new ListBean(in);
                }

                @Override
                public ListBean[] newArray(int size) {
                    // Returns an array of nulls for the framework to fill.
                    return new ListBean[size];
                }
            };
        }
    }
}
