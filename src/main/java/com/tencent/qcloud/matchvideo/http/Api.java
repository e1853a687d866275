/*
 * Holds absolute endpoint addresses as static strings; three fields are non-final and can be
 * reassigned at runtime, while VIDEOINFO is a constant.
 */
package com.tencent.qcloud.matchvideo.http;

public class Api {
    public static String BANNER= "https://matchvideo-server.example//api/common/lunbo";
    public static String MATCH_VIDEO_NUM= "https://matchvideo-server.example//api/match/user_matchvideo_num";
    public static String UPDATEAPP = "https://matchvideo-server.example//api/common/version";
    public static final String VIDEOINFO = "https://matchvideo-server.example//api/video/get_video_info";
}
