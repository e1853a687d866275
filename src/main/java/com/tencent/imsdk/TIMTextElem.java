package com.tencent.imsdk;

import com.tencent.imsdk.protocol.msg_local;
import com.tencent.qcloud.netcore.mobilepb.ByteStringMicro;

/**
 * 文本消息 textElem<br>
 * @apiNote TIMTextElem objects use sample:     <br>
 *          <pre>{@code
 *          TIMTextElem textEle = new TIMTextElem();
 *          textEle.setText("测试");
 *          TIMMessage msg = new TIMMessage();
 *          msg.addElem(textEle);
 *          conversation.sendMessage(msg, null);
 *          }</pre>
 */
public class TIMTextElem extends TIMElem {
    private String text;
    /**
     * The constructor fixes the type to Text. convertTo writes this type into the outer element so
     * the content bytes can be matched to a TextElem reader.
     */
    public TIMTextElem() {
        type = TIMElemType.Text;
    }

    /**
     * 文本内容
     * @return 文本内容
     */
    public String getText() {
        return text;
    }

    /**
     * 设置文本信息
     * @param text 文本信息
     */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    msg_local.Msg.Elem convertTo() {
        // The text is serialized into a TextElem, and those bytes become the outer element's
        // content. A reader must parse a TextElem from them.
        msg_local.Msg.Elem elem = new msg_local.Msg.Elem();
        msg_local.Msg.TextElem textElem = new msg_local.Msg.TextElem();
        elem.type.set(type.getValue());
        textElem.content.set(text);
        elem.content.set(ByteStringMicro.copyFrom(textElem.toByteArray()));
        return elem;
    }
}
