/*
 * Static helpers that build outgoing ToServiceMsg requests, frame and unframe payloads, serialize
 * login tickets to hex, and turn failed replies into callback errors. init stores the process name
 * that beforeSend later stamps onto registration messages, so init should run before
 * getRegisterCmdCallMsg. addByteLen puts a 4-byte length prefix on the login request body, and
 * getBusiBuf strips the same 4 bytes from a reply buffer. loginMsg2String feeds a login response
 * through ticket2String, which produces its hex text with byteArrayToHexStr; hexStrToByteArray
 * turns such text back into bytes.
 */
package com.tencent.qcloud.netwrapper.qal;

import com.tencent.qcloud.netcore.codec.FromServiceMsg;
import com.tencent.qcloud.netcore.codec.ToServiceMsg;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.sdk.CommandCallbackerInfo;
import com.tencent.qcloud.netcore.sdk.NetCommand;
import com.tencent.qcloud.netcore.sdk.NetSdkUtils;
import com.tencent.qcloud.netcore.sdk.PushUtil;
import com.tencent.qcloud.netcore.utils.QLog;
import com.tencent.qcloud.netwrapper.openpb.im_open_common;
import com.tencent.qcloud.netwrapper.openpb.sdk_init;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class SpecialMsgTools {
    private static String processName;

    public static void init(String mainProcessName) {
        processName = mainProcessName;
    }

    /**
     * Builds a command-callback registration request for the uin in info, then passes it through
     * beforeSend for app id, timeout and process name.
     */
    public static ToServiceMsg getRegisterCmdCallMsg(CommandCallbackerInfo info) {
        ToServiceMsg toServiceMsg = new ToServiceMsg("", info.uin, "push.cmdRegister");
        toServiceMsg.setMsfCommand(NetCommand.registerCmdCallback);
        PushUtil.putCommandCallbackerInfo(toServiceMsg, info);
        beforeSend(toServiceMsg);
        return toServiceMsg;
    }

    /**
     * Serializes a login request body with the app key, user id and user signature, then
     * length-prefixes it. This message does not go through beforeSend.
     */
    public static ToServiceMsg getLoginMsg(int appkey, String identifer, String usersig) {
        ToServiceMsg msg = new ToServiceMsg("", "0", "openim.pbsdkinit_emp");
        sdk_init.ReqBody rb = new sdk_init.ReqBody();
        rb.sdkappid.set(appkey);
        rb.uidtype.set(ByteStringMicro.copyFrom("792".getBytes()));
        rb.userid.set(ByteStringMicro.copyFrom(identifer.getBytes()));
        rb.userkey.set(ByteStringMicro.copyFrom(usersig.getBytes()));
        im_open_common.SdkData sdkData = new im_open_common.SdkData();
        sdkData.sdkappid.set(appkey);
        sdkData.sdkapptoken.set(ByteStringMicro.copyFrom("".getBytes()));
        rb.sdkdata.set(sdkData);
        // Payload layout: a 4-byte length, then the protobuf bytes.
        msg.putWupBuffer(addByteLen(rb.toByteArray()));
        return msg;
    }

    public static long caculateTimeout(byte[] data) {
        long timeout = 10 * 1000;
        if (data != null) {
            // The integer division runs before the 1.5 factor: 27200 bytes gives 27200 / 13600 =
            // 2, times 1.5 = 3, so 10003; anything under 13600 bytes adds 0.
            timeout = (long) (timeout + (data.length / 13600) * 1.5);
        }
        return timeout;
    }

    public static byte[] getBusiBuf(FromServiceMsg msg) {
        byte[] busibuf = null;
        byte[] wupBuffer = msg.getWupBuffer();
        // Buffers shorter than the 4-byte prefix yield null; a buffer of exactly 4 bytes yields an
        // empty array.
        if (wupBuffer.length - 4 >= 0) {
            busibuf = new byte[wupBuffer.length - 4];
            System.arraycopy(wupBuffer, 4, busibuf, 0, wupBuffer.length - 4);
        }
        return busibuf;
    }

    public static String loginMsg2String(sdk_init.RspBody msg) {
        if (msg == null) {
            QLog.e("QAL.CoreWrapper", "SpecialMsgTools: msg cannot be null");
            return null;
        } else {
            // Pulls the tiny id and the three ticket byte strings from the response and serializes
            // them together.
            return ticket2String(msg.tinyid.get(), msg.a2.get().toByteArray(), msg.d2.get().toByteArray(), msg.d2key.get().toByteArray());

        }
    }

    /**
     * A2/D2/D2key 序列化
     *
     * @param tinyId 用户短ID
     * @param a2     票据
     * @param d2     票据d2
     * @param d2key  密钥
     * @return 返回序列化结果
     */
    public static String ticket2String(long tinyId, byte[] a2, byte[] d2, byte[] d2key) {
        if (a2 == null || d2 == null || d2key == null) {
            QLog.e("QAL.CoreWrapper", "SpecialMsgTools: a2/d2/d2Key cannot be null");
            return null;
        } else {
            short a2len = (short) a2.length;
            short d2len = (short) d2.length;
            short d2keylen = (short) d2key.length;
            //8-tinyId,2-a2len,a2data,2-d2len,d2data,2-d2keylen,d2key
            int len = 8 + 2 + a2len + 2 + d2len + 2 + d2keylen;
            ByteBuffer ticketBuf = ByteBuffer.allocate(len);
            ticketBuf.putLong(tinyId);
            ticketBuf.putShort(a2len).put(a2);
            ticketBuf.putShort(d2len).put(d2);
            ticketBuf.putShort(d2keylen).put(d2key);
            ((Buffer) ticketBuf).flip();
            byte[] data = new byte[len];
            ticketBuf.get(data, 0, len);
            return byteArrayToHexStr(data);
        }
    }


    /**
     * 将byte[]转换成hexstring
     */
    public static String byteArrayToHexStr(byte[] data) {
        if (data == null) {
            return null;
        }
        final char[] hexArray = "0123456789ABCDEF".toCharArray();
        char[] hexChars = new char[data.length * 2];
        int i = 0;
        int v = 0;
        while (i < data.length) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, giving "FF" rather than
            // a sign-extended index; each byte yields two uppercase digits, high nibble first.
            v = data[i] & 0xFF;
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0F];
            i++;
        }
        return new String(hexChars);
    }

    public static byte[] hexStrToByteArray(String str) {
        if (str == null) {
            return null;
        }

        if (str.length() == 0) {
            return new byte[0];
        }

        // Odd-length input drops its last character, since the length is halved by integer
        // division.
        byte[] byteArray = new byte[str.length() / 2];
        for (int i = 0; i < byteArray.length; i++) {
            String subStr = str.substring(2 * i, 2 * i + 2);
            // Each pair is parsed as base 16 and narrowed, so "FF" becomes -1; a non-hex pair
            // makes Integer.valueOf throw NumberFormatException.
            byteArray[i] = Integer.valueOf(subStr, 16).byteValue();
        }

        return byteArray;
    }

    public static boolean checkMsgError(FromServiceMsg msg, QALValueCallBack cb) {
        boolean result = false;
        // Returns true only for a failed reply, after passing its result code and business message
        // to cb, or logging when cb is null; callers stop on true.
        if (!msg.isSuccess()) {
            String busiErr = msg.getBusinessFailMsg();
            if (cb != null) {
                cb.onError(msg.getResultCode(), busiErr);
            } else {
                QLog.e("QAL.CoreWrapper", 1, "checkError cb null:" + msg.getServiceCmd() + ":" + msg.getResultCode());
            }

            result = true;
        }

        return result;
    }

    public static boolean checkMsgError(FromServiceMsg msg, QALCallBack cb) {
        boolean result = false;
        // Same check as the QALValueCallBack overload, for callbacks that carry no value.
        if (!msg.isSuccess()) {
            String busiErr = msg.getBusinessFailMsg();
            if (cb != null) {
                cb.onError(msg.getResultCode(), busiErr);
            } else {
                QLog.e("QAL.CoreWrapper", 1, "checkError cb null:" + msg.getServiceCmd() + ":" + msg.getResultCode());
            }

            result = true;
        }

        return result;
    }

    public static boolean checkPushMsgError(String identifer, FromServiceMsg msg, QALPushListener pushListener) {
        boolean result = false;
        if (!msg.isSuccess()) {
            String busiErr = msg.getBusinessFailMsg();
            // Reports the fixed code 1001 with the identifier instead of the reply's result code;
            // pushListener is called without a null check, so callers must supply one.
            pushListener.onError(identifer, 1001, busiErr);
            result = true;
        }

        return result;
    }

    public static byte[] addByteLen(byte[] data) {
        // The prefix counts itself: 10 data bytes give a big-endian prefix of 14 and a 14-byte
        // array.
        int len = data.length + 4;
        ByteBuffer bBuf = ByteBuffer.allocate(len);
        bBuf.putInt(len).put(data);
        ((Buffer) bBuf).flip();
        return bBuf.array();
    }

    private static void beforeSend(ToServiceMsg msg) {
        if (msg == null) {
            return;
        }
        // The app id comes from the QALSDKManager singleton, and the timeout is fixed at 10000
        // regardless of payload size.
        msg.setAppId(QALSDKManager.getInstance().getQalAppId());
        msg.setTimeout(10 * 1000);
        NetSdkUtils.addToMsgProcessName(processName, msg);
    }
}
