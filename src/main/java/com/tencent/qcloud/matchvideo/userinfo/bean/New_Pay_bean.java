package com.tencent.qcloud.matchvideo.userinfo.bean;

import com.tencent.qcloud.matchvideo.model.WXPayModel;

/**
 * wx_pay (diamond recharge): the WeChat Pay order.
 */
public class New_Pay_bean extends WXPayModel {
}
