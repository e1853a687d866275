/*
 * Maps a match's entry videos, which are reached as data, then the first DataBean, then its videos
 * list. Each VideosBean is Parcelable so the list can go into an Intent and be rebuilt on the
 * other side. writeToParcel writes ten plain fields and then an optional match_info, and the
 * Parcel constructor reads them back in the same order. CREATOR is the hook Android uses to call
 * that constructor.
 */
package com.tencent.qcloud.matchvideo.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * api/match/match_info read for its entry videos: data[0].videos. The videos go to the player as
 * a Parcelable list ("txlive_info_list").
 */
public class MatchVideoSingUpModel {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private List<VideosBean> videos;

        public List<VideosBean> getVideos() {
            return videos;
        }

        /**
         * One entry video. video_state: 0 not in a match, 1 match running, 2 match over.
         */
        public static class VideosBean implements Parcelable {
            private String play_url;
            private String userid;
            private String nickname;
            private String avatar;
            private String frontcover;
            private String file_id;
            private String createtime;
            private int video_state;
            private String title;
            private String play_num;
            private MatchInfoBean match_info;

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

            public String getCreatetime() {
                return createtime;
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

            public static class MatchInfoBean {
                private String name;

                public String getName() {
                    return name;
                }
            }

            @Override
            public int describeContents() {
                // Returns 0 because no file descriptors are written into the parcel.
                return 0;
            }

            // match_info is written inline after a flag telling whether it is null.
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The order here is a contract with the Parcel constructor: both sides must list
                // the same fields in the same order with the same types. If one side changes
                // alone, every later read is shifted. A new field must be added at the same
                // position in both.
                dest.writeString(play_url);
                dest.writeString(userid);
                dest.writeString(nickname);
                dest.writeString(avatar);
                dest.writeString(frontcover);
                dest.writeString(file_id);
                dest.writeString(createtime);
                dest.writeInt(video_state);
                dest.writeString(title);
                dest.writeString(play_num);
                // For example, a null match_info ends the parcel with the int 0 and no string. A
                // match named "X" ends it with 1 followed by "X".
                dest.writeInt(match_info != null ? 1 : 0);
                if (match_info != null) {
                    dest.writeString(match_info.name);
                }
            }

            /**
             * This no-argument constructor is needed because declaring the Parcel constructor
             * removes the default one Java would otherwise supply.
             */
            public VideosBean() {
            }

            /**
             * The reads must follow writeToParcel's order exactly. The constructor is protected,
             * so outside the package only CREATOR and subclasses use it.
             */
            protected VideosBean(Parcel in) {
                play_url = in.readString();
                userid = in.readString();
                nickname = in.readString();
                avatar = in.readString();
                frontcover = in.readString();
                file_id = in.readString();
                createtime = in.readString();
                video_state = in.readInt();
                title = in.readString();
                play_num = in.readString();
                // Only the value 1 rebuilds match_info; 0 leaves it null, matching what was
                // written. MatchInfoBean's private name is reachable here because both classes
                // share one top-level class.
                if (in.readInt() == 1) {
                    match_info = new MatchInfoBean();
                    match_info.name = in.readString();
                }
            }

            /**
             * Android looks up this public static field by the name CREATOR to unparcel
             * VideosBean. It must keep that name.
             */
            public static final Creator<VideosBean> CREATOR = new Creator<VideosBean>() {
                @Override
                public VideosBean createFromParcel(Parcel in) {
                    return new VideosBean(in);
                }

                @Override
                public VideosBean[] newArray(int size) {
                    // Returns an array of nulls for the framework to fill.
                    return new VideosBean[size];
                }
            };
        }
    }
}
