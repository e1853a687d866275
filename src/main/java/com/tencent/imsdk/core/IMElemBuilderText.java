/*
 * Converts text elements between TIMTextElem, the local element whose content holds a serialized
 * TextElem, and the server element, where the text is UTF-8 bytes. The local form matches what
 * TIMTextElem.convertTo writes. Each method returns null for non-text input or for content that
 * cannot be parsed.
 */
package com.tencent.imsdk.core;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.protocol.msg_local;
import com.tencent.imsdk.protocol.msg_server;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;
import com.tencent.qcloud.netcore.mobilepb.InvalidProtocolBufferMicroException;

public class IMElemBuilderText implements IMElemBuilder {
    @Override
    public TIMElem buildTIMElemFromLocalElem(msg_local.Msg.Elem localElem) {
        // Returns null for any non-text type.
        if (localElem.type.get() != TIMElemType.Text.getValue()) {
            return null;
        }
        TIMTextElem textElem = new TIMTextElem();
        msg_local.Msg.TextElem textMsg = new msg_local.Msg.TextElem();
        try {
            // A parse failure returns null, so no half-filled text element is returned.
            textMsg.mergeFrom(localElem.content.get().toByteArray());
            textElem.setText(textMsg.content.get());
        } catch (InvalidProtocolBufferMicroException ex) {
            ex.printStackTrace();
            return null;
        }
        return textElem;
    }

    @Override
    public msg_server.Elem buildSeverElemFromLocalElem(msg_local.Msg.Elem localElem) {
        if (localElem.type.get() != TIMElemType.Text.getValue()) {
            return null;
        }
        msg_server.Elem severElem = new msg_server.Elem();
        // The text field is flagged present before parsing; on a parse failure the whole server
        // element is dropped anyway.
        severElem.text.setHasFlag(true);

        msg_local.Msg.TextElem textMsg = new msg_local.Msg.TextElem();
        try {
            textMsg.mergeFrom(localElem.content.get().toByteArray());
            // Text is sent as UTF-8 bytes; for example, 测试 becomes six bytes.
            severElem.text.str.set(ByteStringMicro.copyFromUtf8(textMsg.content.get()));
        } catch (InvalidProtocolBufferMicroException ex){
            ex.printStackTrace();
            return null;
        }
        return severElem;
    }

    @Override
    public msg_local.Msg.Elem buildLocalElemFromServerElem(int type, msg_server.Elem elem,
                                                           final IMMsgProcessor.RecvMsgInfo recv)
    {
        // Accepts only types 6 and 94 with a text field present; otherwise returns null.
        if ((type != 6 && type != 94)
                || elem == null || !elem.text.has()) {
            return null;
        }
        msg_local.Msg.Elem localElem = new msg_local.Msg.Elem();
        localElem.type.set(TIMElemType.Text.getValue());
        msg_local.Msg.TextElem textMsg = new msg_local.Msg.TextElem();
        // Server bytes are decoded as UTF-8 and re-wrapped as a serialized TextElem in content.
        String text = elem.text.str.get().toStringUtf8();
        textMsg.content.set(text);
        localElem.content.set(ByteStringMicro.copyFrom(textMsg.toByteArray()));
        return localElem;
    }
}
