/*
 * A Parcelable answer carrying identity fields fixed at construction, plus a mutable result code,
 * failure text, flag, payload buffer and command. writeToParcel and CREATOR must keep the same
 * field order, because a Parcel carries no field names; this is how the message crosses the Binder
 * interfaces in this package.
 */
package com.tencent.qcloud.netcore.codec;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qcloud.netcore.sdk.NetCommand;

/**
 * An answer or a push from the SSO link. Result code 1000 means success.
 */
public class FromServiceMsg implements Parcelable {
    private static final int CODE_SUCCESS = 1000;

    private final int appId;
    private final int ssoSeq;
    private final String uin;
    private final String serviceCmd;
    private final byte[] msgCookie;
    /**
     * Starts out as success; only setBusinessFail changes it to another code.
     */
    private int resultCode = CODE_SUCCESS;
    private String businessFailMsg = "";
    private int flag;
    /**
     * Empty rather than null, so getWupBuffer returns an array until putWupBuffer sets one.
     */
    private byte[] wupBuffer = new byte[0];
    private NetCommand msfCommand;

    public FromServiceMsg(int appId, int ssoSeq, String uin, String serviceCmd, byte[] msgCookie) {
        this.appId = appId;
        this.ssoSeq = ssoSeq;
        this.uin = uin;
        this.serviceCmd = serviceCmd;
        this.msgCookie = msgCookie;
    }

    public void setMsgSuccess() {
        resultCode = CODE_SUCCESS;
        // Clears any failure text left by an earlier setBusinessFail call.
        businessFailMsg = "";
    }

    public void setBusinessFail(int code, String msg) {
        resultCode = code;
        businessFailMsg = msg;
    }

    public boolean isSuccess() {
        // Success means exactly code 1000; every other value, including 0, counts as a failure.
        return resultCode == CODE_SUCCESS;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getBusinessFailMsg() {
        return businessFailMsg;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void putWupBuffer(byte[] wupBuffer) {
        this.wupBuffer = wupBuffer;
    }

    public byte[] getWupBuffer() {
        return wupBuffer;
    }

    public int getRequestSsoSeq() {
        return ssoSeq;
    }

    public String getUin() {
        return uin;
    }

    public String getServiceCmd() {
        return serviceCmd;
    }

    public byte[] getMsgCookie() {
        return msgCookie;
    }

    public NetCommand getMsfCommand() {
        return msfCommand;
    }

    public void setMsfCommand(NetCommand msfCommand) {
        this.msfCommand = msfCommand;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order written here is the order CREATOR reads back; adding a field means adding it
        // at the same position in both.
        out.writeInt(appId);
        out.writeInt(ssoSeq);
        out.writeString(uin);
        out.writeString(serviceCmd);
        out.writeByteArray(msgCookie);
        out.writeInt(resultCode);
        out.writeString(businessFailMsg);
        out.writeInt(flag);
        out.writeByteArray(wupBuffer);
        // The enum is sent by name, and a null command is sent as a null string so the reader can
        // tell it apart.
        out.writeString(msfCommand == null ? null : msfCommand.name());
    }

    public static final Creator<FromServiceMsg> CREATOR = new Creator<FromServiceMsg>() {
        @Override
        public FromServiceMsg createFromParcel(Parcel in) {
            // The five constructor values are read in the order they were written: appId, ssoSeq,
            // uin, serviceCmd, msgCookie.
            FromServiceMsg msg = new FromServiceMsg(in.readInt(), in.readInt(), in.readString(), in.readString(), in.createByteArray());
            msg.resultCode = in.readInt();
            msg.businessFailMsg = in.readString();
            msg.flag = in.readInt();
            msg.wupBuffer = in.createByteArray();
            String command = in.readString();
            // valueOf throws IllegalArgumentException if the receiving side's NetCommand has no
            // constant with this name.
            msg.msfCommand = command == null ? null : NetCommand.valueOf(command);
            return msg;
        }

        @Override
        public FromServiceMsg[] newArray(int size) {
            return new FromServiceMsg[size];
        }
    };
}
