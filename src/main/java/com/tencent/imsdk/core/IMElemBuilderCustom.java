/*
 * Converts custom elements between three forms: the app-facing TIMCustomElem, the local element
 * whose content bytes hold a serialized CustomElem, and the server element. Each method first
 * checks that the input is a custom element and returns null otherwise. It also returns null when
 * the stored local content cannot be parsed.
 */
package com.tencent.imsdk.core;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.protocol.msg_local;
import com.tencent.imsdk.protocol.msg_server;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.InvalidProtocolBufferMicroException;

public class IMElemBuilderCustom implements IMElemBuilder {
    @Override
    public TIMElem buildTIMElemFromLocalElem(msg_local.Msg.Elem localElem) {
        // Non-custom types return null rather than throwing.
        if (localElem.type.get() != TIMElemType.Custom.getValue()){
            return null;
        }
        TIMCustomElem customElem = new TIMCustomElem();
        msg_local.Msg.CustomElem customMsg = new msg_local.Msg.CustomElem();

        try {
            // Content holds the serialized CustomElem written by buildLocalElemFromServerElem;
            // bytes that fail to parse give null.
            customMsg.mergeFrom(localElem.content.get().toByteArray());
        } catch (InvalidProtocolBufferMicroException ex){
            ex.printStackTrace();
            return null;
        }
        // data, ext and sound are copied out as byte arrays, and desc as a string.
        customElem.setData(customMsg.data.get().toByteArray());
        customElem.setExt(customMsg.ext.get().toByteArray());
        customElem.setDesc(customMsg.desc.get());
        customElem.setSound(customMsg.sound.get().toByteArray());
        return customElem;
    }

    @Override
    public msg_server.Elem buildSeverElemFromLocalElem(msg_local.Msg.Elem localElem) {
        if (localElem.type.get() != TIMElemType.Custom.getValue()){
            return null;
        }
        msg_server.Elem severElem = new msg_server.Elem();
        msg_local.Msg.CustomElem customMsg = new msg_local.Msg.CustomElem();
        try {
            customMsg.mergeFrom(localElem.content.get().toByteArray());
            // Marks the custom element as present on the server element before its fields are
            // filled.
            severElem.custom_elem.setHasFlag(true);
            severElem.custom_elem.bytes_data.set(ByteStringMicro.copyFrom(customMsg.data.get().toByteArray()));
            severElem.custom_elem.bytes_ext.set(ByteStringMicro.copyFrom(customMsg.ext.get().toByteArray()));
            severElem.custom_elem.bytes_sound.set(ByteStringMicro.copyFrom(customMsg.sound.get().toByteArray()));
            // desc is stored as text locally and encoded to UTF-8 bytes for the server.
            severElem.custom_elem.bytes_desc.set(ByteStringMicro.copyFromUtf8(customMsg.desc.get()));
        } catch (InvalidProtocolBufferMicroException ex){
            ex.printStackTrace();
            return null;
        }
        return severElem;
    }

    @Override
    public msg_local.Msg.Elem buildLocalElemFromServerElem(int type, msg_server.Elem elem, final IMMsgProcessor.RecvMsgInfo recv) {
        // Only message types 6 and 94 are handled, and only when the server element carries a
        // custom element.
        if ((type != 6 && type != 94)
                || elem == null || !elem.custom_elem.has()){
            return null;
        }
        msg_local.Msg.Elem localElem = new msg_local.Msg.Elem();
        localElem.type.set(TIMElemType.Custom.getValue());
        msg_local.Msg.CustomElem customMsg = new msg_local.Msg.CustomElem();
        customMsg.set(new msg_local.Msg.CustomElem());
        customMsg.data.set(elem.custom_elem.bytes_data.get());
        // The server's UTF-8 desc bytes are decoded back to a string; the other three byte fields
        // are kept as they are.
        customMsg.desc.set(elem.custom_elem.bytes_desc.get().toStringUtf8());
        customMsg.ext.set(elem.custom_elem.bytes_ext.get());
        customMsg.sound.set(elem.custom_elem.bytes_sound.get());
        // The CustomElem is serialized into content, the form that the other two methods parse.
        localElem.content.set(ByteStringMicro.copyFrom(customMsg.toByteArray()));

        return localElem;
    }
}
