package com.tencent.qcloud.matchvideo.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the posts and comments.
 */
public class DateUtils {

    private static final String PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * A Unix time in seconds, as the servers send create_time, as "yyyy-MM-dd HH:mm"; a value that
     * is not a number comes back unchanged.
     */
    public static String timedate(String seconds) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date(Long.parseLong(seconds.trim()) * 1000L));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    /**
     * A "yyyy-MM-dd HH:mm" time as a relative text: "刚刚", "N分钟前", "N小时前", "N天前" (under 30
     * days), else the date itself; a text in another form comes back unchanged.
     */
    public static String timeLogic(String date) {
        long time;
        try {
            time = new SimpleDateFormat(PATTERN, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            return date;
        }
        long minutes = (System.currentTimeMillis() - time) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return date;
    }
}
