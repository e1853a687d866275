/*
 * Holds a custom element's data, description, ext and sound, and convertTo packs them into a local
 * protobuf element whose content is the serialized CustomElem. Each getter returns an empty value
 * instead of null, so convertTo never hands null to the byte-string or protobuf setters.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.protocol.msg_local;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;

/**
 * 自定义消息
 */
public class TIMCustomElem extends TIMElem
{
    /**
     * Fields other than desc are package-private, so classes in the same package can read and set
     * them directly.
     */
    byte[] data;
    private String desc;
    byte[] ext;
    byte[] sound;

    public TIMCustomElem()
    {
        this.type = TIMElemType.Custom;
    }

    public byte[] getData()
    {
        if (data == null)
        {
            // An unset field yields an empty array, and ext and sound follow the same pattern.
            return "".getBytes();
        }
        return data;
    }

    public void setData(byte[] data)
    {
        this.data = data;
    }

    public String getDesc()
    {
        if (desc == null)
        {
            return "";
        }
        return desc;
    }

    public void setDesc(String desc)
    {
        this.desc = desc;
    }

    public byte[] getExt()
    {
        if (ext == null)
        {
            return "".getBytes();
        }
        return ext;
    }

    public void setExt(byte[] ext)
    {
        this.ext = ext;
    }

    public byte[] getSound()
    {
        if (sound == null)
        {
            return "".getBytes();
        }
        return sound;
    }

    public void setSound(byte[] sound)
    {
        this.sound = sound;
    }

    /**
     * The element type is this.type, which the constructor sets to Custom. The content is the
     * whole CustomElem encoded to bytes, not the individual fields.
     */
    msg_local.Msg.Elem convertTo()
    {
        msg_local.Msg.Elem elem = new msg_local.Msg.Elem();
        elem.type.set(this.type.getValue());

        msg_local.Msg.CustomElem _content = new msg_local.Msg.CustomElem();
        _content.desc.set(getDesc());
        _content.data.set(ByteStringMicro.copyFrom(getData()));
        _content.ext.set(ByteStringMicro.copyFrom(getExt()));
        _content.sound.set(ByteStringMicro.copyFrom(getSound()));

        elem.content.set(ByteStringMicro.copyFrom(_content.toByteArray()));

        return elem;
    }
}
