/*
 * Static helpers for the network SDK: shortening uins for logs, finding the current process name,
 * tagging outgoing messages with that name, and turning an int into four bytes.
 */
package com.tencent.qcloud.netcore.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.tencent.qcloud.netcore.codec.ToServiceMsg;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.List;

public class NetSdkUtils {
    public static final String ATTR_PROCESS_NAME = "__base_tag_processName";
    public static SimpleDateFormat timeFormatter = new SimpleDateFormat("yy-MM-dd HH:mm:ss");

    /**
     * Keeps only the last four characters for logs, so a full uin never reaches them.
     */
    public static String getShortUin(String uin) {
        if (uin == null) {
            return "";
        }
        // For example, "123456789" becomes "*6789"; a uin of four characters or fewer passes
        // through unchanged.
        return uin.length() <= 4 ? uin : "*" + uin.substring(uin.length() - 4);
    }

    public static String getProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches the current pid against the running processes. When the manager or the list is
        // missing, or no process matches, the package name is returned instead.
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * Tags the message with the process that sent it.
     */
    public static void addToMsgProcessName(String processName, ToServiceMsg msg) {
        msg.addAttribute(ATTR_PROCESS_NAME, processName);
    }

    public static byte[] convertInt2Bytes(int value) {
        // ByteBuffer is big-endian by default, so 4 gives the bytes 00 00 00 04.
        return ByteBuffer.allocate(4).putInt(value).array();
    }
}
