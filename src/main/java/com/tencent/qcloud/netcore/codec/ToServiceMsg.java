/*
 * Carries one SSO request and its Parcel form, so it can pass between processes with its identity
 * intact. Each public construction draws appSeq from one process-wide counter, while the parcel
 * creator restores the sent appSeq through the private constructor. writeToParcel and CREATOR must
 * keep the same field order, since the parcel holds no field names. Free-form extras travel in the
 * attribute map, which is parcelled whole.
 */
package com.tencent.qcloud.netcore.codec;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.qcloud.netcore.sdk.NetCommand;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request for the SSO link. appSeq is given at construction and comes back with the answer, so
 * the sender can match it even when the request crossed into the service process and back.
 * ssoSeq and timeout are -1 until set.
 */
public class ToServiceMsg implements Parcelable {
    /**
     * Shared by all instances in the process; incrementAndGet makes the first appSeq 1.
     */
    private static final AtomicInteger APP_SEQ = new AtomicInteger();

    private final String serviceName;
    private final String uin;
    private final String serviceCmd;
    private final int appSeq;
    private NetCommand msfCommand;
    private int ssoSeq = -1;
    private int appId;
    private long timeout = -1;
    private boolean needCallback = true;
    private byte[] wupBuffer;
    private HashMap<String, Object> attributes = new HashMap<>();

    public ToServiceMsg(String serviceName, String uin, String serviceCmd) {
        this(serviceName, uin, serviceCmd, APP_SEQ.incrementAndGet());
    }

    /**
     * Used by CREATOR, so a message rebuilt from a parcel keeps the sender's appSeq instead of
     * drawing a new one.
     */
    private ToServiceMsg(String serviceName, String uin, String serviceCmd, int appSeq) {
        this.serviceName = serviceName;
        this.uin = uin;
        this.serviceCmd = serviceCmd;
        this.appSeq = appSeq;
    }

    public String getServiceCmd() {
        return serviceCmd;
    }

    public String getUin() {
        return uin;
    }

    /**
     * Every uin on this link is a plain decimal string, so no type is told apart.
     */
    public byte getUinType() {
        return 0;
    }

    public int getAppSeq() {
        return appSeq;
    }

    public NetCommand getMsfCommand() {
        return msfCommand;
    }

    public void setMsfCommand(NetCommand msfCommand) {
        this.msfCommand = msfCommand;
    }

    public int getRequestSsoSeq() {
        return ssoSeq;
    }

    public void setRequestSsoSeq(int ssoSeq) {
        this.ssoSeq = ssoSeq;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public boolean isNeedCallback() {
        return needCallback;
    }

    public void setNeedCallback(boolean needCallback) {
        this.needCallback = needCallback;
    }

    public byte[] getWupBuffer() {
        return wupBuffer;
    }

    public void putWupBuffer(byte[] wupBuffer) {
        this.wupBuffer = wupBuffer;
    }

    public void addAttribute(String key, Object value) {
        attributes.put(key, value);
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(serviceName);
        out.writeString(uin);
        out.writeString(serviceCmd);
        out.writeInt(appSeq);
        // Stored by enum constant name; null is written as a null string and read back as null.
        out.writeString(msfCommand == null ? null : msfCommand.name());
        out.writeInt(ssoSeq);
        out.writeInt(appId);
        out.writeLong(timeout);
        // Written as 1 or 0 and read back as true for any nonzero value.
        out.writeInt(needCallback ? 1 : 0);
        // A null buffer survives the trip, because createByteArray on the reading side gives null
        // for it.
        out.writeByteArray(wupBuffer);
        // Every attribute value must be a type Parcel can write, or writing the map fails.
        out.writeMap(attributes);
    }

    public static final Creator<ToServiceMsg> CREATOR = new Creator<ToServiceMsg>() {
        @Override
        @SuppressWarnings("unchecked")
        public ToServiceMsg createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three strings and appSeq are read in
            // the order they were written.
            ToServiceMsg msg = new ToServiceMsg(in.readString(), in.readString(), in.readString(), in.readInt());
            String command = in.readString();
            // valueOf throws IllegalArgumentException if the name is not a constant of this
            // process's NetCommand.
            msg.msfCommand = command == null ? null : NetCommand.valueOf(command);
            msg.ssoSeq = in.readInt();
            msg.appId = in.readInt();
            msg.timeout = in.readLong();
            msg.needCallback = in.readInt() != 0;
            msg.wupBuffer = in.createByteArray();
            // This class's loader is passed so that parcelable attribute values of app classes can
            // be resolved.
            msg.attributes = in.readHashMap(ToServiceMsg.class.getClassLoader());
            return msg;
        }

        @Override
        public ToServiceMsg[] newArray(int size) {
            return new ToServiceMsg[size];
        }
    };
}
