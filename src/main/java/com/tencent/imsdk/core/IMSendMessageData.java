/*
 * Carries one outgoing message with its sender identifier, the sender's tinyid, the completion
 * callback and an optional quality-report helper, in package-private fields.
 */
package com.tencent.imsdk.core;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.utils.QualityReportHelper;

public class IMSendMessageData {
    TIMValueCallBack<TIMMessage> callBack;
    TIMMessage message;
    QualityReportHelper helper;
    String identify;
    long tinyid;

    IMSendMessageData(TIMMessage _message, String _identify, long _tinyid, TIMValueCallBack<TIMMessage> _callBack) {
        message = _message;
        callBack = _callBack;
        identify = _identify;
        tinyid = _tinyid;
    }
    IMSendMessageData(TIMMessage _message, String _identify, TIMValueCallBack<TIMMessage> _callBack, QualityReportHelper _helper) {
        identify = _identify;
        message = _message;
        callBack = _callBack;
        helper = _helper;
        // This constructor reads the tinyid from the user context for _identify instead of taking
        // it as an argument; it is also the only one that sets helper.
        tinyid = IMContext.getInstance().getUser(_identify).getTinyid();
    }
}
