/*
 * Holds a message's offline push options and converts them to and from the local protobuf
 * OfflinePushInfo: convertTo fills a new info for the message's local form, and convertFrom builds
 * a fresh settings object from a stored one.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.protocol.msg_local;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;

/**
 * 消息的离线推送设置
 */
public class TIMMessageOfflinePushSettings {
    /**
     * Push is on by default, so a new settings object stops notifications only after
     * setEnabled(false).
     */
    private boolean enabled = true;
    private String title = "";
    private String descr = "";
    private byte[] ext = new byte[0];

    /**
     * 是否推送，关闭后对方离线时不会收到通知
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 通知内容，为空时由消息内容生成
     */
    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public byte[] getExt() {
        return ext;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    /**
     * Push flag 1 means muted.
     */
    msg_local.Msg.OfflinePushInfo convertTo() {
        msg_local.Msg.OfflinePushInfo info = new msg_local.Msg.OfflinePushInfo();
        info.uint32_push_flag.set(enabled ? 0 : 1);
        // A null title or description is replaced by an empty string before UTF-8 encoding.
        info.bytes_title.set(ByteStringMicro.copyFromUtf8(title == null ? "" : title));
        info.bytes_desc.set(ByteStringMicro.copyFromUtf8(descr == null ? "" : descr));
        info.bytes_ext.set(ByteStringMicro.copyFrom(ext));
        return info;
    }

    static TIMMessageOfflinePushSettings convertFrom(msg_local.Msg.OfflinePushInfo info) {
        TIMMessageOfflinePushSettings settings = new TIMMessageOfflinePushSettings();
        // Any flag other than 1 reads back as enabled. For example, a flag of 2 gives enabled
        // true, so only 1 mutes.
        settings.enabled = info.uint32_push_flag.get() != 1;
        settings.title = info.bytes_title.get().toStringUtf8();
        settings.descr = info.bytes_desc.get().toStringUtf8();
        settings.ext = info.bytes_ext.get().toByteArray();
        return settings;
    }
}
